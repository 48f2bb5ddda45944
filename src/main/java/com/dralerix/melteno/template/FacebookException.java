/*
 * An Exception carrying an int code, fixed by either constructor and read with getCode;
 * FacebookListener's error callbacks receive it.
 */
package com.dralerix.melteno.template;

/**
 * A Facebook error with the backend's error code.
 */
public class FacebookException extends Exception {
    private final int code;

    public FacebookException(int code, String message) {
        super(message);
        this.code = code;
    }

    public FacebookException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
