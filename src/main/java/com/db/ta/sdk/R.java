package com.db.ta.sdk;

public final class R {
    public static final class attr {
        public static final int TMBr_size = 2130968576;
        public static final int TMNa_size = 2130968577;
        public static final int countTime = 2130968690;
        public static final int gif = 2130968746;
        public static final int paused = 2130968874;
        public static final int shape = 2130968905;
    }

    public static final class drawable {
        public static final int default_image_background = 2131230820;
        public static final int progress_bar_bg = 2131230845;
        public static final int tm_ad_icon = 2131230850;
        public static final int tm_btn_back_normal = 2131230851;
        public static final int tm_btn_photograph = 2131230852;
        public static final int tm_close = 2131230853;
        public static final int tm_count_down_bg = 2131230854;
        public static final int tm_progress_bar_horizontal = 2131230855;
    }

    public static final class id {
        public static final int TMBr = 2131296262;
        public static final int TMNa_750_180 = 2131296263;
        public static final int TMNa_750_420 = 2131296264;
        public static final int ad_icon = 2131296286;
        public static final int browser_controller_back = 2131296299;
        public static final int browser_controller_back2 = 2131296300;
        public static final int browser_controller_title = 2131296301;
        public static final int circular = 2131296313;
        public static final int close_button = 2131296317;
        public static final int image_content = 2131296361;
        public static final int image_gif = 2131296362;
        public static final int lander_TMBr = 2131296378;
        public static final int layout_frame = 2131296380;
        public static final int my_profile_tracker = 2131296409;
        public static final int square = 2131296475;
        public static final int time_button = 2131296501;
        public static final int tm_common_web_browser_layout = 2131296505;
    }

    public static final class layout {
        public static final int tm_activity_webview_in_sdk = 2131427413;
        public static final int tm_browser_controller = 2131427414;
        public static final int tm_dialog_tmit = 2131427415;
        public static final int tm_progress_horizontal = 2131427416;
        public static final int tm_splash_container = 2131427417;
    }

    public static final class string {
        public static final int app_name = 2131558432;
    }

    public static final class style {
        public static final int MyTheme = 2131624101;
        public static final int Theme_CustomDialog = 2131624215;
        public static final int Widget_GifView = 2131624314;
    }

    public static final class styleable {
        public static final int[] GifView = new int[]{2130968746, 2130968874};
        public static final int GifView_gif = 0;
        public static final int GifView_paused = 1;
        public static final int[] TMAwView = new int[]{2130968905};
        public static final int TMAwView_shape = 0;
        public static final int[] TMBrTmView = new int[]{2130968576};
        public static final int TMBrTmView_TMBr_size = 0;
        public static final int[] TMNaTmView = new int[]{2130968577};
        public static final int TMNaTmView_TMNa_size = 0;
        public static final int[] TMShTmView = new int[]{2130968690};
        public static final int TMShTmView_countTime = 0;
    }
}
