package com.renrafen.lib.statistical;

public final class R {

    public static final class string {

        public static final int gdpr_dialog_desc = 2131886581;

        public static final int gdpr_dialog_title = 2131886582;

        public static final int privacy_dialog_action_no = 2131886901;

        public static final int privacy_dialog_action_no_desc = 2131886902;

        public static final int privacy_dialog_action_yes = 2131886903;

        public static final int privacy_dialog_desc = 2131886904;

        public static final int privacy_policy_dialog_title = 2131886909;

        public static final int lib_name = 2131886722;
    }

    public static final class layout {

        public static final int layout_privacy_dialog = 2131558625;

        public static final int float_window = 2131558546;

        public static final int item_log_list = 2131558590;
    }

    public static final class id {

        public static final int bg_privacy_dialog_btn = 2131361880;

        public static final int privacy_dialog_action_no = 2131362419;

        public static final int privacy_dialog_action_no_desc = 2131362420;

        public static final int privacy_dialog_desc_tv = 2131362421;

        public static final int privacy_dialog_title = 2131362422;

        public static final int clear_log = 2131361953;

        public static final int event_name = 2131362025;

        public static final int event_value = 2131362026;

        public static final int window_layout = 2131362991;

        public static final int close_log_btn = 2131361964;

        public static final int log_list = 2131362337;
    }

    public static final class color {

        public static final int white = 2131100010;

        public static final int black = 2131099715;

        public static final int transparent = 2131099988;

        public static final int black_60 = 2131099729;

        public static final int green = 2131099868;

        public static final int black_10 = 2131099718;

        public static final int black_20 = 2131099721;

        public static final int black_80 = 2131099732;

        public static final int white_50 = 2131100017;

        public static final int white_100 = 2131100013;
    }

    public static final class drawable {

        public static final int bg_privacy_dialog = 2131230974;

        public static final int bg_privacy_dialog_btn = 2131230975;

        public static final int bg_privacy_dialog_btn_unselect = 2131230977;

        public static final int bg_privacy_dialog_btn_selector = 2131230976;

        public static final int bg_privacy_dialog_scrollview = 2131230978;
    }

    public static final class style {

        public static final int privacy_dialog_style = 2131952096;
    }
}
