package com.dralerix.melteno.template;

/**
 * A Facebook error with the backend's error code.
 */
public class FacebookException extends Exception {
    public FacebookException(int code, String message) {
        super(message);
    }

    public FacebookException(int code, String message, Throwable cause) {
        super(message, cause);
    }
}
