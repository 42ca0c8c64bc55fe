package org.evrania.android.mono;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200e2;
    }
    public static final class string {
        public static final int app_name=0x7f0800b2;
        public static final int com_crashlytics_android_build_id=0x7f0800da;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000c;
        public static final int AppTheme=0x7f0a00ad;
    }
}
