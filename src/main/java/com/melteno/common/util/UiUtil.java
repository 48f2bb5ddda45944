package com.melteno.common.util;

import android.widget.Toast;

import com.melteno.common.AppContext;

public class UiUtil {
    /** Shows a short toast of the formatted text; it is posted to the main thread. */
    public static void toast(String format, Object... args) {
        String text = StringUtil.format(format, args);
        AppContext.run(() -> Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show());
    }
}
