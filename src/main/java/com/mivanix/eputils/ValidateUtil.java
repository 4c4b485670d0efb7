/*
 * Tests phone numbers with matches() against a precompiled pattern, so the whole string must fit;
 * a null argument throws.
 */
package com.mivanix.eputils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidateUtil {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    /**
     * 手机号：以1开头的11位数字
     */
    public static boolean isMobilePhoneNum(String num) {
        return MOBILE.matcher(num).matches();
    }
}
