package com.melteno.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melteno.common.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Util {
    private static Object metaData(String key) {
        try {
            Context context = AppContext.getContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The application meta-data value as text, or null when absent. Numbers and booleans (which
     * the manifest stores as such) are turned into their text.
     */
    public static String getMetaData(String key) {
        Object value = metaData(key);
        return value == null ? null : value.toString();
    }

    /** A boolean meta-data value, or a text one read as "true"/"false"; else defaultValue. */
    public static boolean getMetaDataBoolean(String key, boolean defaultValue) {
        Object value = metaData(key);
        if (value instanceof Boolean) return (Boolean) value;
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }

    /** Whole numbers become longs, other numbers doubles, everything else text. */
    public static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
