/*
 * Builds one JSON string from an Android permission result and passes it through the static Event
 * to each callback added with addListener, on the thread that delivered the result.
 */
package com.zenbevio.melteno;

import android.content.pm.PackageManager;

import com.melteno.common.AppContext;
import com.melteno.common.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a permission request result to each listener as one JSON string:
 * {"requestCode":201119,"permissions":{"android.permission.CAMERA":true,...}}.
 */
public class Permissions {
    private static final Event<PermissionCallback> sEvent = new Event<>();

    public static void addListener(PermissionCallback callback) {
        sEvent.addListener(callback);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JSONObject result = new JSONObject();
        try {
            JSONObject granted = new JSONObject();
            // Stops at the shorter array, so arrays of different lengths drop the extra entries
            // instead of throwing; any code other than PERMISSION_GRANTED maps to false.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            result.put("requestCode", requestCode).put("permissions", granted);
        } catch (JSONException e) {
            AppContext.recordException(e);
        }
        String response = result.toString();
        sEvent.notifyListeners(callback -> callback.onRequestResultCallback(response));
    }
}
