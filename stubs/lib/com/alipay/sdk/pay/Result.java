/*
 * Stand-in for Alipay's result helper (com.alipay.sdk.pay.Result): reads resultStatus out of a
 * result string "resultStatus={code};memo={text};result={text}".
 */
package com.alipay.sdk.pay;

public class Result {

    private static final String STATUS_KEY = "resultStatus=";

    public String resultStatus;

    private final String raw;

    public Result(String raw) {
        this.raw = raw;
        for (String part : raw.split(";")) {
            if (part.startsWith(STATUS_KEY)) {
                String value = part.substring(STATUS_KEY.length());
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                resultStatus = value;
            }
        }
    }

    @Override
    public String toString() {
        return raw;
    }
}
