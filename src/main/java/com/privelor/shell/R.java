package com.privelor.shell;

public final class R {
    public static final class drawable {
        public static final int ic_bg = 0x7f020000;
        public static final int ic_fg = 0x7f020001;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
    }
    public static final class string {
        public static final int app_name = 0x7f040000;
    }
    public static final class color {
        public static final int icon_bg = 0x7f010000;
    }
    public static final class style {
        public static final int Aura_Home = 0x7f050000;
        public static final int Aura_Overlay = 0x7f050001;
        public static final int Aura_Sheet = 0x7f050002;
    }
}
