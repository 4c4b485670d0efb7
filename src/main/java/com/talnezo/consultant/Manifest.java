/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.talnezo.consultant;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.talnezo.consultant.permission.JPUSH_MESSAGE";
  }
}
