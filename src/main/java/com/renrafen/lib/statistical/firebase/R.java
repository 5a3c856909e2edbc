package com.renrafen.lib.statistical.firebase;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130968672;
        public static final int circleCrop = 2130968689;
        public static final int colorScheme = 2130968707;
        public static final int font = 2130968816;
        public static final int fontProviderAuthority = 2130968818;
        public static final int fontProviderCerts = 2130968819;
        public static final int fontProviderFetchStrategy = 2130968820;
        public static final int fontProviderFetchTimeout = 2130968821;
        public static final int fontProviderPackage = 2130968822;
        public static final int fontProviderQuery = 2130968823;
        public static final int fontStyle = 2130968824;
        public static final int fontWeight = 2130968825;
        public static final int imageAspectRatio = 2130968846;
        public static final int imageAspectRatioAdjust = 2130968847;
        public static final int scopeUris = 2130969027;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int black = 2131099715;
        public static final int black_10 = 2131099718;
        public static final int black_20 = 2131099721;
        public static final int black_60 = 2131099729;
        public static final int black_80 = 2131099732;
        public static final int common_google_signin_btn_text_dark = 2131099815;
        public static final int common_google_signin_btn_text_dark_default = 2131099816;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099817;
        public static final int common_google_signin_btn_text_dark_focused = 2131099818;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099819;
        public static final int common_google_signin_btn_text_light = 2131099820;
        public static final int common_google_signin_btn_text_light_default = 2131099821;
        public static final int common_google_signin_btn_text_light_disabled = 2131099822;
        public static final int common_google_signin_btn_text_light_focused = 2131099823;
        public static final int common_google_signin_btn_text_light_pressed = 2131099824;
        public static final int common_google_signin_btn_tint = 2131099825;
        public static final int green = 2131099868;
        public static final int notification_action_color_filter = 2131099919;
        public static final int notification_icon_bg_color = 2131099920;
        public static final int notification_material_background_media_default_color = 2131099921;
        public static final int primary_text_default_material_dark = 2131099935;
        public static final int ripple_material_light = 2131099946;
        public static final int secondary_text_default_material_dark = 2131099952;
        public static final int secondary_text_default_material_light = 2131099953;
        public static final int transparent = 2131099988;
        public static final int white = 2131100010;
        public static final int white_100 = 2131100013;
        public static final int white_50 = 2131100017;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165349;
        public static final int compat_button_inset_vertical_material = 2131165350;
        public static final int compat_button_padding_horizontal_material = 2131165351;
        public static final int compat_button_padding_vertical_material = 2131165352;
        public static final int compat_control_corner_material = 2131165353;
        public static final int notification_action_icon_size = 2131165468;
        public static final int notification_action_text_size = 2131165469;
        public static final int notification_big_circle_margin = 2131165470;
        public static final int notification_content_margin_start = 2131165471;
        public static final int notification_large_icon_height = 2131165472;
        public static final int notification_large_icon_width = 2131165473;
        public static final int notification_main_column_padding_top = 2131165474;
        public static final int notification_media_narrow_margin = 2131165475;
        public static final int notification_right_icon_size = 2131165476;
        public static final int notification_right_side_padding_top = 2131165477;
        public static final int notification_small_icon_background_padding = 2131165478;
        public static final int notification_small_icon_size_as_large = 2131165479;
        public static final int notification_subtext_size = 2131165480;
        public static final int notification_top_pad = 2131165481;
        public static final int notification_top_pad_large_text = 2131165482;
    }

    public static final class drawable {
        public static final int bg_privacy_dialog = 2131230974;
        public static final int bg_privacy_dialog_btn = 2131230975;
        public static final int bg_privacy_dialog_btn_selector = 2131230976;
        public static final int bg_privacy_dialog_btn_unselect = 2131230977;
        public static final int bg_privacy_dialog_scrollview = 2131230978;
        public static final int common_full_open_on_phone = 2131231075;
        public static final int common_google_signin_btn_icon_dark = 2131231076;
        public static final int common_google_signin_btn_icon_dark_focused = 2131231077;
        public static final int common_google_signin_btn_icon_dark_normal = 2131231078;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131231079;
        public static final int common_google_signin_btn_icon_disabled = 2131231080;
        public static final int common_google_signin_btn_icon_light = 2131231081;
        public static final int common_google_signin_btn_icon_light_focused = 2131231082;
        public static final int common_google_signin_btn_icon_light_normal = 2131231083;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131231084;
        public static final int common_google_signin_btn_text_dark = 2131231085;
        public static final int common_google_signin_btn_text_dark_focused = 2131231086;
        public static final int common_google_signin_btn_text_dark_normal = 2131231087;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131231088;
        public static final int common_google_signin_btn_text_disabled = 2131231089;
        public static final int common_google_signin_btn_text_light = 2131231090;
        public static final int common_google_signin_btn_text_light_focused = 2131231091;
        public static final int common_google_signin_btn_text_light_normal = 2131231092;
        public static final int common_google_signin_btn_text_light_normal_background = 2131231093;
        public static final int googleg_disabled_color_18 = 2131231117;
        public static final int googleg_standard_color_18 = 2131231118;
        public static final int notification_action_background = 2131231508;
        public static final int notification_bg = 2131231509;
        public static final int notification_bg_low = 2131231510;
        public static final int notification_bg_low_normal = 2131231511;
        public static final int notification_bg_low_pressed = 2131231512;
        public static final int notification_bg_normal = 2131231513;
        public static final int notification_bg_normal_pressed = 2131231514;
        public static final int notification_icon_background = 2131231515;
        public static final int notification_template_icon_bg = 2131231516;
        public static final int notification_template_icon_low_bg = 2131231517;
        public static final int notification_tile_bg = 2131231518;
        public static final int notify_panel_notification_icon_bg = 2131231519;
    }

    public static final class id {
        public static final int action0 = 2131361804;
        public static final int action_container = 2131361814;
        public static final int action_divider = 2131361816;
        public static final int action_image = 2131361817;
        public static final int action_text = 2131361830;
        public static final int actions = 2131361832;
        public static final int adjust_height = 2131361840;
        public static final int adjust_width = 2131361841;
        public static final int async = 2131361870;
        public static final int auto = 2131361873;
        public static final int bg_privacy_dialog_btn = 2131361880;
        public static final int blocking = 2131361882;
        public static final int cancel_action = 2131361933;
        public static final int chronometer = 2131361950;
        public static final int clear_log = 2131361953;
        public static final int close_log_btn = 2131361964;
        public static final int dark = 2131361990;
        public static final int end_padder = 2131362019;
        public static final int event_name = 2131362025;
        public static final int event_value = 2131362026;
        public static final int forever = 2131362057;
        public static final int icon = 2131362096;
        public static final int icon_group = 2131362099;
        public static final int icon_only = 2131362100;
        public static final int info = 2131362163;
        public static final int italic = 2131362167;
        public static final int light = 2131362268;
        public static final int line1 = 2131362269;
        public static final int line3 = 2131362270;
        public static final int log_list = 2131362337;
        public static final int media_actions = 2131362354;
        public static final int none = 2131362373;
        public static final int normal = 2131362374;
        public static final int notification_background = 2131362378;
        public static final int notification_main_column = 2131362379;
        public static final int notification_main_column_container = 2131362380;
        public static final int privacy_dialog_action_no = 2131362419;
        public static final int privacy_dialog_action_no_desc = 2131362420;
        public static final int privacy_dialog_desc_tv = 2131362421;
        public static final int privacy_dialog_title = 2131362422;
        public static final int right_icon = 2131362482;
        public static final int right_side = 2131362483;
        public static final int standard = 2131362643;
        public static final int status_bar_latest_event_content = 2131362646;
        public static final int text = 2131362691;
        public static final int text2 = 2131362693;
        public static final int time = 2131362802;
        public static final int title = 2131362807;
        public static final int wide = 2131362976;
        public static final int window_layout = 2131362991;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427333;
        public static final int google_play_services_version = 2131427357;
        public static final int status_bar_notification_info_maxnum = 2131427361;
    }

    public static final class layout {
        public static final int float_window = 2131558546;
        public static final int item_log_list = 2131558590;
        public static final int layout_privacy_dialog = 2131558625;
        public static final int notification_action = 2131558655;
        public static final int notification_action_tombstone = 2131558656;
        public static final int notification_media_action = 2131558657;
        public static final int notification_media_cancel_action = 2131558658;
        public static final int notification_template_big_media = 2131558659;
        public static final int notification_template_big_media_custom = 2131558660;
        public static final int notification_template_big_media_narrow = 2131558661;
        public static final int notification_template_big_media_narrow_custom = 2131558662;
        public static final int notification_template_custom_big = 2131558663;
        public static final int notification_template_icon_group = 2131558664;
        public static final int notification_template_lines_media = 2131558665;
        public static final int notification_template_media = 2131558666;
        public static final int notification_template_media_custom = 2131558667;
        public static final int notification_template_part_chronometer = 2131558668;
        public static final int notification_template_part_time = 2131558669;
    }

    public static final class string {
        public static final int app_name = 2131886258;
        public static final int common_google_play_services_enable_button = 2131886388;
        public static final int common_google_play_services_enable_text = 2131886389;
        public static final int common_google_play_services_enable_title = 2131886390;
        public static final int common_google_play_services_install_button = 2131886391;
        public static final int common_google_play_services_install_text = 2131886392;
        public static final int common_google_play_services_install_title = 2131886393;
        public static final int common_google_play_services_notification_channel_name = 2131886394;
        public static final int common_google_play_services_notification_ticker = 2131886395;
        public static final int common_google_play_services_unknown_issue = 2131886396;
        public static final int common_google_play_services_unsupported_text = 2131886397;
        public static final int common_google_play_services_update_button = 2131886398;
        public static final int common_google_play_services_update_text = 2131886399;
        public static final int common_google_play_services_update_title = 2131886400;
        public static final int common_google_play_services_updating_text = 2131886401;
        public static final int common_google_play_services_wear_update_text = 2131886402;
        public static final int common_open_on_phone = 2131886403;
        public static final int common_signin_button_text = 2131886404;
        public static final int common_signin_button_text_long = 2131886405;
        public static final int gdpr_dialog_desc = 2131886581;
        public static final int gdpr_dialog_title = 2131886582;
        public static final int lib_name = 2131886722;
        public static final int privacy_dialog_action_no = 2131886901;
        public static final int privacy_dialog_action_no_desc = 2131886902;
        public static final int privacy_dialog_action_yes = 2131886903;
        public static final int privacy_dialog_desc = 2131886904;
        public static final int privacy_policy_dialog_title = 2131886909;
        public static final int status_bar_notification_info_overflow = 2131887116;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131951924;
        public static final int TextAppearance_Compat_Notification_Info = 2131951925;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131951926;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131951927;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131951928;
        public static final int TextAppearance_Compat_Notification_Media = 2131951929;
        public static final int TextAppearance_Compat_Notification_Time = 2131951930;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131951931;
        public static final int TextAppearance_Compat_Notification_Title = 2131951932;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131951933;
        public static final int Widget_Compat_NotificationActionContainer = 2131952066;
        public static final int Widget_Compat_NotificationActionText = 2131952067;
        public static final int privacy_dialog_style = 2131952096;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823};
        public static final int FontFamilyFont_android_font = 0;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 2130968816, 2130968824, 2130968825};
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] LoadingImageView = new int[]{2130968689, 2130968846, 2130968847};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130968672, 2130968707, 2130969027};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
