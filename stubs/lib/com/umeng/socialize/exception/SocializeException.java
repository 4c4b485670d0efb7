/*
 * Stand-in for Umeng social: a failed login, with its error code.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    private final int errorCode;

    public SocializeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
