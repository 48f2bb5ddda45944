package com.melteno.iap.googleplay;

public final class R {
    private R() { }

    public static final class string {
        public static int dlg_iab_bt_ok=0x7f12018d;
        public static int dlg_iab_error_tips=0x7f12018e;
        public static int dlg_iab_error_title=0x7f12018f;

        private string() { }
    }
}
