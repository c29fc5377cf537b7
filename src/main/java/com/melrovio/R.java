package com.melrovio;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int semitransparent=0x7f040000;
    }
    public static final class drawable {
        public static final int city=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int loader=0x7f020002;
        public static final int loader1_progress=0x7f020003;
        public static final int star=0x7f020004;
        public static final int star_main=0x7f020005;
        public static final int torontolight=0x7f020006;
    }
    public static final class id {
        public static final int app_name=0x7f070002;
        public static final int confirm=0x7f070009;
        public static final int dp=0x7f070007;
        public static final int favll=0x7f070004;
        public static final int ll=0x7f07000b;
        public static final int progress=0x7f07000a;
        public static final int relativelayout=0x7f070000;
        public static final int spinner=0x7f070006;
        public static final int star_favorite=0x7f070005;
        public static final int stop_fav=0x7f07000d;
        public static final int stop_number=0x7f07000c;
        public static final int stopabbr=0x7f070003;
        public static final int topll=0x7f070001;
        public static final int tp=0x7f070008;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int wait_please=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int enter_stop_number=0x7f050001;
    }
    public static final class style {
        public static final int Theme_SemiTransparent=0x7f060002;
        public static final int Theme_Transparent=0x7f060000;
        public static final int Theme_Transparent_Floating=0x7f060001;
    }
}
