/*
 * Base for IntentLauncher implementations. It keeps the Context given at construction and exposes
 * it to subclasses through getContext.
 */
package com.renrafen.fwindow.impl;

import android.content.Context;

import com.renrafen.fwindow.launch.IntentLauncher;

public abstract class ContextLauncher implements IntentLauncher {
	
	public ContextLauncher(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}

	private Context context;
	
}
