package com.renrafen.lib.autotestlib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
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
    public static final class id {
        public static final int clear_log = 0x7f0a00a1;
        public static final int close_log_btn = 0x7f0a00ac;
        public static final int event_name = 0x7f0a00e9;
        public static final int event_value = 0x7f0a00ea;
        public static final int log_list = 0x7f0a0221;
        public static final int window_layout = 0x7f0a04af;
    }
    public static final class layout {
        public static final int float_window = 0x7f0d0092;
        public static final int item_log_list = 0x7f0d00be;
    }
    public static final class string {
        public static final int lib_name = 0x7f120282;
    }
}
