package org.sysazo.upgrade;

public final class R {
    public static final class raw {
        public static final int cas = 0x7f0d0000;
        public static final int pinganhaofang = 0x7f0d0002;
        public static final int ssl_upgrade = 0x7f0d0003;
    }
    public static final class drawable {
        public static final int lib_transparent = 0x7f0700af;
    }
    public static final class string {
        public static final int app_name = 0x7f0e001d;
        public static final int date_ch_no_day_template = 0x7f0e002a;
        public static final int date_ch_template = 0x7f0e002b;
    }
    public static final class id {

        public static final int download_icon = 0x7f080067;
        public static final int custom_notification = 0x7f080057;
        public static final int download_progress = 0x7f080068;
        public static final int download_progress_percent = 0x7f080069;
    }
    public static final class mipmap {
        public static final int ic_manpanxiang_notification = 0x7f0c03ba;
    }
    public static final class layout {

        public static final int view_download_notification=0x7f0a00ae;
    }
}
