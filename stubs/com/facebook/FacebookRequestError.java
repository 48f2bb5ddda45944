// Stand-in for the Facebook SDK's Graph request error.
package com.facebook;

public class FacebookRequestError {
    private final int code;
    private final String message;

    FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    /**
     * Makes a new FacebookException on each call, unlike the Facebook SDK, which returns the one
     * exception the error holds.
     */
    public FacebookException getException() {
        return new FacebookException(message);
    }

    @Override
    public String toString() {
        return "{FacebookRequestError " + code + ": " + message + "}";
    }
}
