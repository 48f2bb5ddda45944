/*
 * Forwards each static call to the Impl in a volatile field that setImpl may replace at any time;
 * each method copies the field into a local once, so its null check and its call use the same
 * Impl.
 */
package com.zenbevio.melteno;

import android.app.Activity;

/**
 * Static access to the remote config backend set by setImpl. Without one, fetch answers failure
 * and the getters answer "", false or 0.
 */
public class RemoteConfig {
    public interface OnCompleteListener {
        /** updated: new values were activated by this fetch. */
        void onComplete(boolean success, boolean updated);
    }

    public interface Impl {
        String getAppId();

        void fetch(Activity activity, OnCompleteListener listener);

        boolean getBoolean(String key);

        double getDouble(String key);

        long getLong(String key);

        String getString(String key);
    }

    /**
     * volatile, so an Impl set on one thread is seen by callers on another.
     */
    private static volatile Impl sImpl;

    public static void setImpl(Impl impl) {
        sImpl = impl;
    }

    public static void fetch(Activity activity, OnCompleteListener listener) {
        Impl impl = sImpl;
        // With no Impl, the listener is called at once on the calling thread, with success and
        // updated both false.
        if (impl == null) listener.onComplete(false, false);
        else impl.fetch(activity, listener);
    }

    public static String getAppId() {
        Impl impl = sImpl;
        return impl == null ? "" : impl.getAppId();
    }

    public static boolean getBoolean(String key) {
        Impl impl = sImpl;
        return impl != null && impl.getBoolean(key);
    }

    public static double getDouble(String key) {
        Impl impl = sImpl;
        return impl == null ? 0 : impl.getDouble(key);
    }

    public static long getLong(String key) {
        Impl impl = sImpl;
        return impl == null ? 0 : impl.getLong(key);
    }

    public static String getString(String key) {
        Impl impl = sImpl;
        return impl == null ? "" : impl.getString(key);
    }
}
