package com.renrafen.launcher.lib.protocol.launcher.simple;

import android.content.Context;

import com.renrafen.launcher.lib.protocol.launcher.ProtocolViewProxy;

/**
 * The proxy of a skin's default widget: the class SkinWidgetDefault of the skin's package.
 */
public class DefaultProtocolViewProxy extends ProtocolViewProxy {

    public DefaultProtocolViewProxy(Context context, Context skinContext, String packageName) {
        super(context, skinContext, packageName, packageName + ".SkinWidgetDefault");
    }
}
