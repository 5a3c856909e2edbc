/*
 * A float window with no behaviour of its own; the constructor only passes the context to
 * FloatWindow.
 */
package com.renrafen.launcher.resolverhelper.component;

import android.content.Context;

import com.renrafen.fwindow.launch.FloatWindow;

public class GoogleResolveComponent extends FloatWindow {

    public GoogleResolveComponent(Context context) {
        super(context);
    }

}
