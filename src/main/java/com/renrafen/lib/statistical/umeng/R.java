package com.renrafen.lib.statistical.umeng;

public final class R {
    public static final class color {
        public static final int black = 0x7f060043;
        public static final int black_10 = 0x7f060046;
        public static final int black_20 = 0x7f060049;
        public static final int black_60 = 0x7f060051;
        public static final int black_80 = 0x7f060054;
        public static final int green = 0x7f0600dc;
        public static final int transparent = 0x7f060154;
        public static final int white = 0x7f06016a;
        public static final int white_100 = 0x7f06016d;
        public static final int white_50 = 0x7f060171;
    }
    public static final class drawable {
        public static final int bg_privacy_dialog = 0x7f0800fe;
        public static final int bg_privacy_dialog_btn = 0x7f0800ff;
        public static final int bg_privacy_dialog_btn_selector = 0x7f080100;
        public static final int bg_privacy_dialog_btn_unselect = 0x7f080101;
        public static final int bg_privacy_dialog_scrollview = 0x7f080102;
    }
    public static final class id {
        public static final int bg_privacy_dialog_btn = 0x7f0a0058;
        public static final int clear_log = 0x7f0a00a1;
        public static final int close_log_btn = 0x7f0a00ac;
        public static final int event_name = 0x7f0a00e9;
        public static final int event_value = 0x7f0a00ea;
        public static final int log_list = 0x7f0a0221;
        public static final int privacy_dialog_action_no = 0x7f0a0273;
        public static final int privacy_dialog_action_no_desc = 0x7f0a0274;
        public static final int privacy_dialog_desc_tv = 0x7f0a0275;
        public static final int privacy_dialog_title = 0x7f0a0276;
        public static final int window_layout = 0x7f0a04af;
    }
    public static final class layout {
        public static final int float_window = 0x7f0d0092;
        public static final int item_log_list = 0x7f0d00be;
        public static final int layout_privacy_dialog = 0x7f0d00e1;
    }
    public static final class string {
        public static final int app_name = 0x7f1200b2;
        public static final int gdpr_dialog_desc = 0x7f1201f5;
        public static final int gdpr_dialog_title = 0x7f1201f6;
        public static final int lib_name = 0x7f120282;
        public static final int privacy_dialog_action_no = 0x7f120335;
        public static final int privacy_dialog_action_no_desc = 0x7f120336;
        public static final int privacy_dialog_action_yes = 0x7f120337;
        public static final int privacy_dialog_desc = 0x7f120338;
        public static final int privacy_policy_dialog_title = 0x7f12033d;
    }
    public static final class style {
        public static final int privacy_dialog_style = 0x7f1301e0;
    }
}
