package com.dravovia.lib.androidtv.support;

public final class R {

    public static final class drawable {
        public static final int tv = 0x7f0200de;
        public static final int tv_bg = 0x7f0200df;
        public static final int tv_focus = 0x7f0200e0;
        public static final int tv_screen_style = 0x7f0200e1;
        public static final int tv_screen_style_drawable = 0x7f0200e2;
    }

    public static final class id {
        public static final int ImgSource = 0x7f0f00dc;
        public static final int TVLayout = 0x7f0f00d9;
        public static final int TextSource = 0x7f0f00da;
        public static final int imagetv = 0x7f0f00dd;
        public static final int tvViewText = 0x7f0f00df;
        public static final int tv_channel_number = 0x7f0f00db;
        public static final int tv_surfaceview_layout = 0x7f0f00d8;
        public static final int tv_view_helper = 0x7f0f00de;
    }

    public static final class layout {
        public static final int tv_surface_view = 0x7f030047;
        public static final int tv_view = 0x7f030048;
        public static final int tv_view_helper = 0x7f030049;
        public static final int tv_view_stub = 0x7f03004a;
    }

    public static final class string {
        public static final int app_name = 0x7f0a0049;
        public static final int tv_view = 0x7f0a004a;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0900b6;
        public static final int AppTheme = 0x7f0900b7;
    }


}
