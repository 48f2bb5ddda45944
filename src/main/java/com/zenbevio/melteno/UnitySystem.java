/*
 * Exposes device and window helpers as static methods: it reads system settings, status-bar
 * height, the display-cutout safe area, navigation mode and network state, and it drives the
 * clipboard, vibration, gesture exclusion and status-bar style for the current activity. Most
 * methods fetch the activity or context from AppContext on each call. When that is absent or a
 * lookup throws, they return a neutral value such as 0, false or a zero area. UI changes are
 * handed to AppContext.run rather than applied inline, and setStatusBarMode records the requested
 * style in isLightMode.
 */
package com.zenbevio.melteno;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.melteno.common.AppContext;
import com.melteno.common.util.AppUtil;
import com.melteno.common.util.DeviceUtil;
import com.melteno.common.util.FileUtil;
import com.melteno.googlead.common.fundation.json.DGAdNetwork;
import com.melteno.googlead.common.utils.DGAdDips;
import com.raldefen.android.common.support.UISupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class UnitySystem {


    /**
     * Holds the last style passed to setStatusBarMode, which is the only method here that writes
     * it.
     */
    public static boolean isLightMode = false;

    /**
     * Returns the named Settings.System integer, or 0 when there is no activity or the lookup
     * fails.
     */
    public static int getOSSetting(String name) {
        Activity activity = AppContext.getInstance().getActivity();
        if (activity != null) {
            try {
                return Settings.System.getInt(activity.getContentResolver(), name);
            } catch (Exception e) {
                if (name.equals(Settings.System.USER_ROTATION)) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        return Surface.ROTATION_0;
                    }
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        return Surface.ROTATION_90;
                    }
                }
            }
        }
        return 0;
    }


    /**
     * Looks up the framework dimen status_bar_height in the system resources and returns it in
     * pixels. A missing resource (id 0) or any exception yields 0.
     */
    public static int getStatusBarHeight() {
        try {
            Resources resources = Resources.getSystem();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId != 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }


    /**
     * Returns false if the context is null, because requireNonNull throws, or if the clipboard
     * call fails; otherwise it returns true.
     */
    public static boolean copyTextToClipboard(String value) {
        try {
            ClipboardManager cm = (ClipboardManager) Objects.requireNonNull(AppContext.getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", value);//前面的参数一般是任意字符串，后面的参数就是要复制的内容
            cm.setPrimaryClip(clipData);//设置到系统粘贴板中
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * Durations of 0 or less become 2 ms. On API 26 and above, an amplitude outside
     * 1..MAX_AMPLITUDE becomes 125, so vibrate(0, 300) plays 2 ms at 125. Older versions ignore
     * the amplitude.
     */
    public static void vibrate(int millisecond, int amplitude) {
        AppContext.run(() -> {
            int milli = millisecond;
            int amp = amplitude;
            if (milli <= 0) milli = 2;
            Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                if (amp < 1 || amp > VibrationEffect.MAX_AMPLITUDE) amp = 125;
                vibrator.vibrate(VibrationEffect.createOneShot(milli, amp));
            } else {
                vibrator.vibrate(milli);
            }
        });

    }


    /**
     * Reports false when no context is available; otherwise it asks the Vibrator service.
     */
    public static boolean isSupportsVibration() {
        if (AppContext.getContext() == null) return false;
        Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator.hasVibrator();
    }


    /**
     * Only acts on API 29 and above with a current activity. Enabling sets a single empty
     * rectangle, which excludes nothing. Disabling excludes the whole screen, so edge swipes stay
     * with the app instead of triggering the system back gesture.
     */
    public static void setEnableSlideBack(boolean enable) {
        AppContext.run(() -> {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                Activity activity = AppContext.getInstance().getActivity();
                if (activity != null) {
                    ArrayList<Rect> rectangles = new ArrayList<>();
                    if (enable) {
                        rectangles.add(new Rect(0, 0, 0, 0));
                    } else {
                        // The screen size is taken in dips and converted back to pixels, because
                        // exclusion rects are in view pixels.
                        int screenW = (int) DGAdDips.dipsToFloatPixels(DGAdDips.screenWidthAsIntDips(activity), activity);
                        int screenH = (int) DGAdDips.dipsToFloatPixels(DGAdDips.screenHeightAsIntDips(activity), activity);
                        rectangles.add(new Rect(0, 0, screenW, screenH));
                    }
                    activity.getWindow().getDecorView().setSystemGestureExclusionRects(rectangles);
                }
            }
        });
    }


    /**
     * Reads a vendor-specific setting: for Huawei or Honor, navigationbar_is_min equal to 1; for
     * vivo, navigation_gesture_on equal to 2; for all others, navigation_mode equal to 2, which is
     * gesture navigation on stock Android. A missing setting or a null context throws, and the
     * method then returns false.
     */
    public static boolean isGestureMode() {
        try {
            Context context = AppContext.getContext();
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.MANUFACTURER.equalsIgnoreCase("HONOR")) {
                return Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min") == 1;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                return Settings.Secure.getInt(context.getContentResolver(), "navigation_gesture_on") == 2;
            } else {
                return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode") == 2;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * isLightMode is updated inside the posted task, so it changes only when the task runs. The
     * task shows the status bar, applies the style, then calls hideSystemUI, in that order.
     */
    public static void setStatusBarMode(boolean isLight) {
        AppContext.run(() -> {
            Activity activity = AppContext.getInstance().getActivity();
            isLightMode = isLight;
            UISupport.getInstance().setShowStatusBar(true);
            UISupport.getInstance().setStatusBarMode(isLight, activity);
            UISupport.getInstance().hideSystemUI();
        });
    }


    /**
     * Returns "[left, top, right, bottom]" in real display pixels, where right and bottom are
     * edges, not insets: a width of 1080 with a right inset of 0 gives right = 1080. All four
     * values stay 0 below API 28, without an activity, window insets or cutout, or when the cutout
     * has no bounding rects.
     */
    public static String getSafeArea() {
        int[] safe = new int[]{0, 0, 0, 0};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Activity activity = AppContext.getInstance().getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null && window.getDecorView() != null && window.getDecorView().getRootWindowInsets() != null) {
                    DisplayCutout displayCutout = window.getDecorView().getRootWindowInsets().getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        // getRealMetrics includes the system bar areas, so the edges are measured
                        // against the full display size.
                        Display display = windowManager.getDefaultDisplay();
                        DisplayMetrics dm = new DisplayMetrics();
                        display.getRealMetrics(dm);
                        int heightPixels = dm.heightPixels;
                        int widthPixels = dm.widthPixels;
                        if (rects != null && rects.size() != 0) {
                            safe[0] = displayCutout.getSafeInsetLeft();
                            safe[1] = displayCutout.getSafeInsetTop();
                            safe[2] = widthPixels - displayCutout.getSafeInsetRight();
                            safe[3] = heightPixels - displayCutout.getSafeInsetBottom();
                        }
                    }
                }
            }
        }
        return Arrays.toString(safe).trim();
    }

    /**
     * This and the other one-line methods below pass results from DeviceUtil, FileUtil and AppUtil
     * through unchanged.
     */
    public static String getGpuName() {
        return DeviceUtil.getGpuName();
    }

    public static String getCpuName() {
        return DeviceUtil.getCpuName();
    }


    /**
     * Returns false without a context or without active network info; otherwise it reports
     * NetworkInfo.isConnected from the shared network helper.
     */
    public static boolean isNetworkConnected() {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        NetworkInfo activeNetwork = DGAdNetwork.Companion.getInstance(context).getNetworkInfo();
        if (activeNetwork != null) {
            return activeNetwork.isConnected();
        }
        return false;
    }


    public static String fetchAssetsFileList(String path) {
        return FileUtil.fetchAssetsFileList(path);
    }


    public static String getProcessName(Context context) {
        return AppUtil.getProcessName(context);
    }
}
