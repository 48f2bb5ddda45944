package com.melteno.gametoolkit;

public final class R {
    private R() {}

    public static final class id {
        public static int notification_button = 0x7f0a0610;
        public static int notification_contentView = 0x7f0a0611;
        public static int notification_imageView = 0x7f0a0612;
        public static int notification_paddingRight = 0x7f0a0615;

        private id() {}
    }

    public static final class layout {
        public static int notification = 0x7f0d024e;

        private layout() {}
    }
}
