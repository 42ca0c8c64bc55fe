package org.evrania.ui.connectivitylayer;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200e2;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090001;
        public static final int activity_vertical_margin=0x7f090002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000c;
        public static final int AppTheme=0x7f0a00ad;
    }

    public static final class string {
        public static final int app_name=0x7f0800b2;
        public static final int connection_error=0x7f0800e1;

        public static final int parse_app_id=0x7f080141;
        public static final int parse_client_key=0x7f080142;
        public static final int com_crashlytics_android_build_id=0x7f0800da;
    }
}
