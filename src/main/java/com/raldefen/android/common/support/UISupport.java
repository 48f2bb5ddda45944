package com.raldefen.android.common.support;

import android.app.Activity;
import android.view.View;

/** Immersive mode for the game's main view, with the status bar shown or hidden and its icons light or dark. */
public class UISupport {
    private static final UISupport sInstance = new UISupport();

    private View mMainView;
    private boolean mShowStatusBar;
    private boolean mLightStatusBar;

    public static UISupport getInstance() {
        return sInstance;
    }

    public void setMainView(View view) {
        mMainView = view;
    }

    public void setShowStatusBar(boolean show) {
        mShowStatusBar = show;
    }

    /** Light mode draws dark status bar icons, for a light game background. */
    public void setStatusBarMode(boolean isLight, Activity activity) {
        mLightStatusBar = isLight;
        if (activity != null && mMainView == null) mMainView = activity.getWindow().getDecorView();
    }

    /** Hides the navigation bar (and the status bar unless it is to show) until the user swipes. */
    @SuppressWarnings("deprecation")
    public void hideSystemUI() {
        if (mMainView == null) return;
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (!mShowStatusBar) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (mLightStatusBar) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        mMainView.setSystemUiVisibility(flags);
    }
}
