/*
 * Receives the result of a permission request as one response string.
 */
package com.zenbevio.melteno;

public interface PermissionCallback {
    void onRequestResultCallback(String response);
}
