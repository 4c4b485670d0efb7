/*
 * Formats numeric strings and ints as comma-grouped whole amounts, optionally prefixed by a sign
 * string; every overload ends up in str2Money(String).
 */
package com.mivanix.eputils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 金额转换为带逗号格式
 */
public class MoneyUtil {

    public static String str2Money(String str) {
        String money = str;
        try {
            // Null or empty input yields "0"; text BigDecimal cannot parse, such as "abc", is
            // caught below and returned unchanged.
            if (!TextUtils.isEmpty(str)) {
                BigDecimal bd = new BigDecimal(str);
                // Groups by three and keeps no fraction digits, rounding half-even: "1234567.89"
                // becomes "1,234,568".
                DecimalFormat df = new DecimalFormat(",###,###");
                money = df.format(bd);
            } else {
                money = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return money;
    }

    public static String str2Money(String str, String sign) {
        String money = str;
        money = str2Money(str);
        // The sign is prepended with no space, so "$" and "1000" give "$1,000".
        money = sign + money;
        return money;
    }

    public static String int2Money(int value) {
        String str = value + "";
        return str2Money(str);
    }

    public static String int2Money(int value, String sign) {
        String money = int2Money(value);
        money = sign + money;
        return money;
    }

}
