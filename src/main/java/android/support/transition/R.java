package android.support.transition;

public final class R {
    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131887116;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131427361;
    }

    public static final class id {
        public static final int action_container = 2131361814;
        public static final int action_divider = 2131361816;
        public static final int action_image = 2131361817;
        public static final int action_text = 2131361830;
        public static final int actions = 2131361832;
        public static final int async = 2131361870;
        public static final int blocking = 2131361882;
        public static final int chronometer = 2131361950;
        public static final int forever = 2131362057;
        public static final int ghost_view = 2131362059;
        public static final int icon = 2131362096;
        public static final int icon_group = 2131362099;
        public static final int info = 2131362163;
        public static final int italic = 2131362167;
        public static final int line1 = 2131362269;
        public static final int line3 = 2131362270;
        public static final int normal = 2131362374;
        public static final int notification_background = 2131362378;
        public static final int notification_main_column = 2131362379;
        public static final int notification_main_column_container = 2131362380;
        public static final int parent_matrix = 2131362398;
        public static final int right_icon = 2131362482;
        public static final int right_side = 2131362483;
        public static final int save_image_matrix = 2131362514;
        public static final int save_non_transition_alpha = 2131362515;
        public static final int save_scale_type = 2131362516;
        public static final int tag_transition_group = 2131362690;
        public static final int text = 2131362691;
        public static final int text2 = 2131362693;
        public static final int time = 2131362802;
        public static final int title = 2131362807;
        public static final int transition_current_scene = 2131362817;
        public static final int transition_layout_save = 2131362818;
        public static final int transition_position = 2131362819;
        public static final int transition_scene_layoutid_cache = 2131362820;
        public static final int transition_transform = 2131362821;
    }

    public static final class drawable {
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

    public static final class color {
        public static final int notification_action_color_filter = 2131099919;
        public static final int notification_icon_bg_color = 2131099920;
        public static final int ripple_material_light = 2131099946;
        public static final int secondary_text_default_material_light = 2131099953;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class attr {
        public static final int font = 2130968816;
        public static final int fontProviderAuthority = 2130968818;
        public static final int fontProviderCerts = 2130968819;
        public static final int fontProviderFetchStrategy = 2130968820;
        public static final int fontProviderFetchTimeout = 2130968821;
        public static final int fontProviderPackage = 2130968822;
        public static final int fontProviderQuery = 2130968823;
        public static final int fontStyle = 2130968824;
        public static final int fontWeight = 2130968825;
    }

    public static final class styleable {
        public static final int[] FontFamily = {
                2130968818, 2130968819, 2130968820, 2130968821, 2130968822,
                2130968823};
        public static final int[] FontFamilyFont = {
                android.R.attr.font, android.R.attr.fontWeight,
                android.R.attr.fontStyle, 2130968816, 2130968824, 2130968825};
        public static final int FontFamilyFont_android_font = 0;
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
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131951924;
        public static final int TextAppearance_Compat_Notification_Info = 2131951925;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131951927;
        public static final int TextAppearance_Compat_Notification_Time = 2131951930;
        public static final int TextAppearance_Compat_Notification_Title = 2131951932;
        public static final int Widget_Compat_NotificationActionContainer = 2131952066;
        public static final int Widget_Compat_NotificationActionText = 2131952067;
    }

    public static final class layout {
        public static final int notification_action = 2131558655;
        public static final int notification_action_tombstone = 2131558656;
        public static final int notification_template_custom_big = 2131558663;
        public static final int notification_template_icon_group = 2131558664;
        public static final int notification_template_part_chronometer = 2131558668;
        public static final int notification_template_part_time = 2131558669;
    }

}
