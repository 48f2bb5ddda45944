/*
 * Gathers device facts: country code, RAM, signs of an emulator, CPU name and GPU renderer. The
 * country falls back from the SIM to the network to the default locale. The CPU name comes from
 * /proc/cpuinfo, with Build.HARDWARE as the fallback. getGpuName blocks its caller while a
 * short-lived thread builds and then tears down an EGL context to query the renderer.
 */
package com.melteno.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

public class DeviceUtil {
    /** Upper-case country of the SIM, else of the network, else of the default locale; may be "". */
    public static String getCountryCode(Context context) {
        String code = null;
        // A null context skips telephony and goes straight to the locale.
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            code = tm.getSimCountryIso();
            if (TextUtils.isEmpty(code)) code = tm.getNetworkCountryIso();
        }
        // getCountry returns "" for a locale with no region, and that "" passes through.
        if (TextUtils.isEmpty(code)) code = Locale.getDefault().getCountry();
        return code == null ? "" : code.toUpperCase(Locale.US);
    }

    /** {free, total} RAM in megabytes. */
    public static double[] getRAM(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Bytes are divided by 2^20; for example, 3221225472 total bytes gives 3072.0.
        return new double[]{info.availMem / 1048576.0, info.totalMem / 1048576.0};
    }

    public static boolean isEmulator() {
        // Returns true as soon as any one of these build fields matches.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    /** The "Hardware" or "model name" entry of /proc/cpuinfo, else Build.HARDWARE. */
    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The first matching line wins; for example, "Hardware\t: Qualcomm" yields
                // "Qualcomm", the text after the first colon with spaces trimmed.
                if ((line.startsWith("Hardware") || line.startsWith("model name")) && line.contains(":")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return Build.HARDWARE;
    }

    /**
     * The OpenGL ES renderer name, read through a throwaway 1x1 context on a thread of its own (so
     * no caller's GL context is touched); "" when no GL is available.
     */
    public static String getGpuName() {
        // A one-element array lets the lambda pass its result back to the calling thread.
        String[] name = {""};
        Thread thread = new Thread(() -> {
            try {
                EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] version = new int[2];
                // Any exception thrown during this setup is caught below and leaves the name
                // empty.
                EGL14.eglInitialize(display, version, 0, version, 1);
                EGLConfig[] configs = new EGLConfig[1];
                EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
                EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                EGL14.eglMakeCurrent(display, surface, surface, context);
                String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                if (renderer != null) name[0] = renderer;
                // The context is unbound from this thread before the surface and context are
                // destroyed.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
            } catch (Throwable ignored) {
            }
        });
        thread.start();
        try {
            // The caller blocks until the GL thread finishes.
            thread.join();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the name found so far, possibly "", is
            // returned.
            Thread.currentThread().interrupt();
        }
        return name[0];
    }
}
