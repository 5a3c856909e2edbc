/*
 * Variant of OverlayLauncher that keeps its creation and dismiss flow but always uses TYPE_TOAST
 * windows and reports TYPE_PHONE as the window type.
 */
package com.renrafen.fwindow.impl;

import android.content.Context;
import android.view.WindowManager;

import com.renrafen.fwindow.launch.FloatWindow;

public class PhoneOverlayLauncher extends OverlayLauncher {
	public PhoneOverlayLauncher(Context context) {
		super(context);
	}

	@Override
	protected void applyWindowType(WindowManager.LayoutParams params) {
		if(params == null) {
			return;
		}
		// 只有低版本支持
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
	}

	@Override
	public int getWindowType() {
		return FloatWindow.TYPE_PHONE;
	}
}
