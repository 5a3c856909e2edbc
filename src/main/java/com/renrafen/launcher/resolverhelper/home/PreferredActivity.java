/*
 * Pairs a preferred home component with the intent filter it was registered under, as built by
 * LauncherResolver from PackageManager's preferred activities.
 */
package com.renrafen.launcher.resolverhelper.home;

import android.content.ComponentName;
import android.content.IntentFilter;

class PreferredActivity {

    protected ComponentName component;
    protected IntentFilter filter;

    public PreferredActivity(ComponentName component, IntentFilter f) {
        this.component = component;
        this.filter = f;
    }

    public ComponentName getComponent() {
        return component;
    }

}
