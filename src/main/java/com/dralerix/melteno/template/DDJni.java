package com.dralerix.melteno.template;

import com.melteno.common.ui.LoadingIndicator;

public class DDJni {
    /** The text the loading indicator shows while the player waits. */
    public static void setTipWaiting(String tip) {
        LoadingIndicator.setTip(tip);
    }
}
