package android.support.graphics.drawable;

public final class R {
    public static final class attr {
        public static final int font = 0x7f0400f0;
        public static final int fontProviderAuthority = 0x7f0400f2;
        public static final int fontProviderCerts = 0x7f0400f3;
        public static final int fontProviderFetchStrategy = 0x7f0400f4;
        public static final int fontProviderFetchTimeout = 0x7f0400f5;
        public static final int fontProviderPackage = 0x7f0400f6;
        public static final int fontProviderQuery = 0x7f0400f7;
        public static final int fontStyle = 0x7f0400f8;
        public static final int fontWeight = 0x7f0400f9;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f06010f;
        public static final int notification_icon_bg_color = 0x7f060110;
        public static final int ripple_material_light = 0x7f06012a;
        public static final int secondary_text_default_material_light = 0x7f060131;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f0700a5;
        public static final int compat_button_inset_vertical_material = 0x7f0700a6;
        public static final int compat_button_padding_horizontal_material = 0x7f0700a7;
        public static final int compat_button_padding_vertical_material = 0x7f0700a8;
        public static final int compat_control_corner_material = 0x7f0700a9;
        public static final int notification_action_icon_size = 0x7f07011c;
        public static final int notification_action_text_size = 0x7f07011d;
        public static final int notification_big_circle_margin = 0x7f07011e;
        public static final int notification_content_margin_start = 0x7f07011f;
        public static final int notification_large_icon_height = 0x7f070120;
        public static final int notification_large_icon_width = 0x7f070121;
        public static final int notification_main_column_padding_top = 0x7f070122;
        public static final int notification_media_narrow_margin = 0x7f070123;
        public static final int notification_right_icon_size = 0x7f070124;
        public static final int notification_right_side_padding_top = 0x7f070125;
        public static final int notification_small_icon_background_padding = 0x7f070126;
        public static final int notification_small_icon_size_as_large = 0x7f070127;
        public static final int notification_subtext_size = 0x7f070128;
        public static final int notification_top_pad = 0x7f070129;
        public static final int notification_top_pad_large_text = 0x7f07012a;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f080314;
        public static final int notification_bg = 0x7f080315;
        public static final int notification_bg_low = 0x7f080316;
        public static final int notification_bg_low_normal = 0x7f080317;
        public static final int notification_bg_low_pressed = 0x7f080318;
        public static final int notification_bg_normal = 0x7f080319;
        public static final int notification_bg_normal_pressed = 0x7f08031a;
        public static final int notification_icon_background = 0x7f08031b;
        public static final int notification_template_icon_bg = 0x7f08031c;
        public static final int notification_template_icon_low_bg = 0x7f08031d;
        public static final int notification_tile_bg = 0x7f08031e;
        public static final int notify_panel_notification_icon_bg = 0x7f08031f;
    }

    public static final class id {
        public static final int action_container = 0x7f0a0016;
        public static final int action_divider = 0x7f0a0018;
        public static final int action_image = 0x7f0a0019;
        public static final int action_text = 0x7f0a0026;
        public static final int actions = 0x7f0a0028;
        public static final int async = 0x7f0a004e;
        public static final int blocking = 0x7f0a005a;
        public static final int chronometer = 0x7f0a009e;
        public static final int forever = 0x7f0a0109;
        public static final int icon = 0x7f0a0130;
        public static final int icon_group = 0x7f0a0133;
        public static final int info = 0x7f0a0173;
        public static final int italic = 0x7f0a0177;
        public static final int line1 = 0x7f0a01dd;
        public static final int line3 = 0x7f0a01de;
        public static final int normal = 0x7f0a0246;
        public static final int notification_background = 0x7f0a024a;
        public static final int notification_main_column = 0x7f0a024b;
        public static final int notification_main_column_container = 0x7f0a024c;
        public static final int right_icon = 0x7f0a02b2;
        public static final int right_side = 0x7f0a02b3;
        public static final int tag_transition_group = 0x7f0a0382;
        public static final int text = 0x7f0a0383;
        public static final int text2 = 0x7f0a0385;
        public static final int time = 0x7f0a03f2;
        public static final int title = 0x7f0a03f7;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0b0021;
    }

    public static final class layout {
        public static final int notification_action = 0x7f0d00ff;
        public static final int notification_action_tombstone = 0x7f0d0100;
        public static final int notification_template_custom_big = 0x7f0d0107;
        public static final int notification_template_icon_group = 0x7f0d0108;
        public static final int notification_template_part_chronometer = 0x7f0d010c;
        public static final int notification_template_part_time = 0x7f0d010d;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f12040c;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f130134;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f130135;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f130137;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f13013a;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f13013c;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1301c2;
        public static final int Widget_Compat_NotificationActionText = 0x7f1301c3;
    }

    public static final class styleable {
        public static final int[] FontFamily;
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
        public static final int[] FontFamilyFont;

        static {
            FontFamily = new int[]{0x7f0400f2, 0x7f0400f3, 0x7f0400f4, 0x7f0400f5, 0x7f0400f6, 0x7f0400f7};
            FontFamilyFont = new int[]{0x1010532, 0x1010533, 0x101053f, 0x7f0400f0, 0x7f0400f8, 0x7f0400f9};
        }
    }
}
