package arch.talent.permissions;

public final class R {
    public static final class string {
        public static final int rationale_ask = 2131886939;
        public static final int rationale_ask_again = 2131886940;
        public static final int title_rationale = 2131887175;
        public static final int title_settings_dialog = 2131887176;
    }

    public static final class style {
        public static final int PermissionDog = 2131951840;
        public static final int PermissionDog_Transparent = 2131951841;
    }
}
