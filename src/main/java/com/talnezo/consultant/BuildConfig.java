package com.talnezo.consultant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talnezo.consultant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "TalneZo";
  public static final int VERSION_CODE = 88;
  public static final String VERSION_NAME = "1.1.0";
}
