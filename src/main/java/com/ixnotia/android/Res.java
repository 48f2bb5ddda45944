/*
 * Gathers the launch activity class and the resource ids that notification and dialog code needs
 * under fixed names, so callers reference Res instead of the generated R class.
 */
package com.ixnotia.android;

import com.ixnotia.android.unity.UnityPlayerActivity;
import com.evvitra.card.R;

/**
 * Maps the generated R ids of com.evvitra.card to stable names. If the application package
 * changes, the R import here must change with it.
 */
public final class Res {
    public final static Class<?> launchActivityCls = UnityPlayerActivity.class;

    public static final class id {
        public static final int notification_contentView = R.id.notification_contentView;
    }

    public static final class layout {
        public static final int notification = R.layout.notification;
    }

    public static final class drawable {
        /**
         * The app icon is taken from the mipmap resources even though it is grouped under drawable
         * here.
         */
        public static final int app_icon = R.mipmap.app_icon;
        public static final int ic_notification_small = R.drawable.ic_notification_small;
    }

    public static final class string {
        public static final int app_name = R.string.app_name;
        public static final int tip_waiting = R.string.tip_waiting;
        public static final int dlg_iab_ok = R.string.dlg_iab_ok;
        public static final int dlg_iab_notice = R.string.dlg_iab_notice;
        public static final int dlg_iab_not_support = R.string.dlg_iab_not_support;
        public static final int  default_notification_channel_id= R.string.default_notification_channel_id;
        public static final int  default_notification_channel_name= R.string.default_notification_channel_name;
        /**
         * This id points at a string resource, not a colour resource.
         */
        public static final int  ic_color_notification_small= R.string.ic_color_notification_small;
    }
}
