package com.renrafen.launcher.lib.protocol.data.base;

public final class R {

    public static final class string {
        public static final int app_name = 2131886258;
    }
}
