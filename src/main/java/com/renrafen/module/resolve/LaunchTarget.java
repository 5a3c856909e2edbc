/*
 * Names a predefined app for a role, either by full component or by package alone, and compares
 * targets by package.
 */
package com.renrafen.module.resolve;

import android.content.ComponentName;
import android.text.TextUtils;

public class LaunchTarget {

    public String key = null;
    public ComponentName component = null;
    public String packageName = null;

    public LaunchTarget(String key, ComponentName component) {
        this.key = key;
        this.component = component;
    }

    public LaunchTarget(String key, String packageName) {
        this.key = key;
        this.packageName = packageName;
    }

    /**
     * A non-empty packageName wins over the component's package; with neither set the result is
     * null.
     */
    public String getPackageName() {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        } else if (component != null) {
            return component.getPackageName();
        } else {
            return null;
        }
    }

    /**
     * Compares against packageName whenever it is non-null, even if empty, and otherwise against
     * the component's package.
     */
    public boolean matchesPackage(String pkgName) {
        if (packageName != null) {
            return packageName.equals(pkgName);
        } else {
            return component.getPackageName().equals(pkgName);
        }
    }

    /**
     * Equality goes by package, so a component target and a package-only target for the same app
     * compare equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof LaunchTarget) {
            LaunchTarget launchTarget = (LaunchTarget)obj;
            return matchesPackage(launchTarget.getPackageName());
        } else {
            return super.equals(obj);
        }
    }
}
