/*
 * Shows the requested window inside TransparentActivity, which is started from the context held by
 * ContextLauncher.
 */
package com.renrafen.fwindow.impl;

import android.content.Context;
import android.content.Intent;

public class ActivityLauncher extends ContextLauncher {

	public ActivityLauncher(Context context) {
		super(context);
	}

	@Override
	public void launch(Intent intent) {
		TransparentActivity.start(getContext(), intent);
	}
}
