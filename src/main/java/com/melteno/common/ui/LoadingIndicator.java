package com.melteno.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melteno.common.AppContext;

/**
 * One spinner dialog at a time over an activity. Both calls are posted to the main thread, so they
 * take effect in the order made.
 */
public class LoadingIndicator {
    private static Dialog sDialog;
    private static String sTip;

    /** Text shown beside the spinner from the next showProgress on; empty shows none. */
    public static void setTip(String tip) {
        sTip = tip;
    }

    /** Replaces any shown spinner; nothing is shown without a live activity. */
    public static void showProgress(Activity activity, boolean cancelable) {
        AppContext.run(() -> {
            dismissNow();
            if (activity == null || activity.isFinishing()) return;
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout content = new LinearLayout(activity);
            content.setGravity(Gravity.CENTER_VERTICAL);
            content.addView(new ProgressBar(activity));
            if (!TextUtils.isEmpty(sTip)) {
                TextView tip = new TextView(activity);
                tip.setText(sTip);
                tip.setTextColor(Color.WHITE);
                content.addView(tip);
            }
            dialog.setContentView(content);
            dialog.setCancelable(cancelable);
            if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            sDialog = dialog;
        });
    }

    public static void dismiss() {
        AppContext.run(LoadingIndicator::dismissNow);
    }

    private static void dismissNow() {
        if (sDialog == null) return;
        try {
            sDialog.dismiss();
        } catch (RuntimeException ignored) {
            // the activity's window is already gone
        }
        sDialog = null;
    }
}
