package com.melteno.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.melteno.common.handler.ExceptionHandler;
import com.melteno.common.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide state set up by onCreate: the application context, the current activity, the main-thread
 * handler, the flags of AppConfig, device info and crash reporting through its ExceptionHandler.
 */
public class AppContext {
    private static final String TAG = "AppContext";
    private static final String VERSION = "1.0.0";
    private static final AppContext sInstance = new AppContext();

    /**
     * App callbacks fire when the first activity starts and the last one stops; game callbacks
     * fire for the activity that AppConfig names.
     */
    public interface AppLifecycleCallbacks {
        void onAppDidResume(Context app);

        void onAppDidPause(Context app);

        void onGameDidCreate(Activity activity);

        void onGameDidResume(Activity activity);

        void onGameDidPause(Activity activity);

        void onGameDidDestroy(Activity activity);
    }

    public static class DeviceInfo {
        public String androidId;
        public String playAdId;

        public void setPlayAdId(String playAdId) {
            this.playAdId = playAdId;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AppLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private AppConfig config;
    private volatile WeakReference<Activity> activity = new WeakReference<>(null);
    private int startedActivities;

    public static AppContext getInstance() {
        return sInstance;
    }

    /** The application context, null before onCreate. */
    public static Context getContext() {
        return sInstance.config == null ? null : sInstance.config.context;
    }

    /** Takes the config and starts following the activities of its (new) application. */
    public void onCreate(AppConfig config) {
        this.config = config;
        activity = new WeakReference<>(null);
        startedActivities = 0;
        Context app = config.context.getApplicationContext();
        if (!(app instanceof Application)) {
            return;
        }
        ((Application) app).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                activity = new WeakReference<>(a);
                if (isGame(a)) for (AppLifecycleCallbacks c : callbacks) c.onGameDidCreate(a);
            }

            @Override
            public void onActivityStarted(Activity a) {
                if (startedActivities++ == 0) for (AppLifecycleCallbacks c : callbacks) c.onAppDidResume(app);
            }

            @Override
            public void onActivityResumed(Activity a) {
                activity = new WeakReference<>(a);
                if (isGame(a)) for (AppLifecycleCallbacks c : callbacks) c.onGameDidResume(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (isGame(a)) for (AppLifecycleCallbacks c : callbacks) c.onGameDidPause(a);
            }

            @Override
            public void onActivityStopped(Activity a) {
                if (--startedActivities == 0) for (AppLifecycleCallbacks c : callbacks) c.onAppDidPause(app);
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (activity.get() == a) activity = new WeakReference<>(null);
                if (isGame(a)) for (AppLifecycleCallbacks c : callbacks) c.onGameDidDestroy(a);
            }
        });
    }

    private boolean isGame(Activity a) {
        return a.getClass().getName().equals(config.gameActivityName);
    }

    public void registerAppLifecycleCallbacks(AppLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    /** The activity created or resumed last, until it is destroyed. */
    public Activity getActivity() {
        return activity.get();
    }

    public Handler getHandler() {
        return handler;
    }

    public AppConfig getAppConfig() {
        return config;
    }

    public boolean isDebug() {
        return config != null && config.debug;
    }

    public boolean isEnableLog() {
        return config != null && config.enableLog;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** Version of this common library. */
    public static String getVersion() {
        return VERSION;
    }

    /** Posts to the main thread, so it runs later even when called there. */
    public static void run(Runnable runnable) {
        sInstance.handler.post(runnable);
    }

    /** Runs on a new background thread. */
    public static void async(Runnable runnable) {
        new Thread(runnable, TAG).start();
    }

    private static ExceptionHandler exceptionHandler() {
        return sInstance.config == null ? null : sInstance.config.exceptionHandler;
    }

    /** Formats like String.format; a format that does not fit its arguments is logged as it is. */
    public static void crashlyticsLog(String format, Object... args) {
        String message = StringUtil.format(format, args);
        ExceptionHandler h = exceptionHandler();
        if (h != null) h.log(message);
        else android.util.Log.i(TAG, message);
    }

    public static void recordException(Throwable throwable) {
        ExceptionHandler h = exceptionHandler();
        if (h != null) h.onException(throwable);
        else android.util.Log.e(TAG, "exception", throwable);
    }

    public static void setExceptionCustomKey(String key, String value) {
        ExceptionHandler h = exceptionHandler();
        if (h != null) h.setExceptionCustomKey(key, value);
    }
}
