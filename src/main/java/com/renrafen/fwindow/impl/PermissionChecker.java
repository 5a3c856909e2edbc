/*
 * Decides whether the app may draw overlay windows in a given context.
 */
package com.renrafen.fwindow.impl;

import android.content.Context;

public interface PermissionChecker {
	
	public boolean canDrawOverlays(Context context);

}
