package org.garranix.garranix;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking = 0x7f050000;
        public static final int ga_reportUncaughtExceptions = 0x7f050001;
    }
    public static final class color {
        public static final int black = 0x7f060000;
        public static final int transparent = 0x7f060001;
        public static final int transparent_black = 0x7f060002;
        public static final int white = 0x7f060003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
        public static final int text_size_extra_micro = 0x7f070002;
        public static final int text_size_large = 0x7f070003;
        public static final int text_size_medium = 0x7f070004;
        public static final int text_size_micro = 0x7f070005;
        public static final int text_size_small = 0x7f070006;
    }
    public static final class drawable {
        public static final int ic_banner = 0x7f020000;
        public static final int icon = 0x7f020001;
        public static final int psp_loading_bk = 0x7f020002;
        public static final int tv_banner = 0x7f020003;
    }
    public static final class id {
        public static final int imageView = 0x7f090000;
        public static final int loopme_ad = 0x7f090002;
        public static final int progressBarDownloading = 0x7f090004;
        public static final int textViewCancel = 0x7f090006;
        public static final int textViewPercent = 0x7f090005;
        public static final int textViewRetry = 0x7f090007;
        public static final int textViewSize = 0x7f090003;
        public static final int textViewTitle = 0x7f090001;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
    }
    public static final class string {
        public static final int download_button_1 = 0x7f040000;
        public static final int download_button_2 = 0x7f040001;
        public static final int download_title_1 = 0x7f040002;
        public static final int download_title_2 = 0x7f040003;
        public static final int download_title_3 = 0x7f040004;
        public static final int download_title_4 = 0x7f040005;
        public static final int download_title_5 = 0x7f040006;
        public static final int upziptext = 0x7f040007;
        public static final int app_name = 0x7f040008;
        public static final int ga_trackingId = 0x7f040009;
        public static final int hello = 0x7f04000a;
        public static final int shortcut_name = 0x7f04000b;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
}
