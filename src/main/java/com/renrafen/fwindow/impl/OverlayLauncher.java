/*
 * Shows a FloatWindow as a system overlay view added through WindowManager. launch creates the
 * class named by the intent's component through reflection, passing the launcher context. It then
 * calls onCreate with the intent extras plus the window type, and installs a dismiss callback that
 * removes the view and runs onDetach and onDestroy. If a content view exists, it is added with
 * layout params built from the window's measured bounds, and onAttach follows. Subclasses can
 * override the window type chosen by applyWindowType and the value reported by getWindowType.
 */
package com.renrafen.fwindow.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.renrafen.fwindow.Preconditions;
import com.renrafen.fwindow.WindowDisappearObserver;
import com.renrafen.fwindow.launch.FloatWindow;

public class OverlayLauncher extends ContextLauncher {

	public OverlayLauncher(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void launch(Intent intent) {
		// 创建 FloatWindow 组件
		View contentView = null;
		FloatWindow floatWindow = null;
		try {
			// The component class needs a public constructor that takes a Context; a null
			// component throws NullPointerException, which the catch below handles.
			floatWindow = (FloatWindow) Class.forName(Preconditions.checkNotNull(intent.getComponent()).getClassName()).
					getConstructor(Context.class).newInstance(getContext());
			Bundle bundle = intent.getExtras();
			if(bundle == null) {
				bundle = new Bundle();
			}
			// The window type key overwrites any value the caller placed under the same key in the
			// extras.
			bundle.putInt(FloatWindow.KEY_WINDOW_TYPE, getWindowType());
			floatWindow.onCreate(bundle);
			
			contentView = floatWindow.getContentView();
			final FloatWindow window = floatWindow;
			floatWindow.setCallback(new WindowDisappearObserver.DismissCallback() {
				@Override
				public void onDismiss(int triggerFrom) {
					window.setDropWay(triggerFrom);
					View contentView = window.getContentView();
					if(contentView != null) {
						try {
							// Removal errors are swallowed so that detach and destroy still run.
							windowManager.removeView(contentView);
						} catch (Throwable e) {
						}
					}
					window.onDetach();
					window.onDestroy();
					// Binding a null callback means any later broadcast for this id finds nothing
					// to call.
					window.setCallback(null);
				}
			});
		} catch (Exception e) {
			// Creation errors are only logged; if no content view was obtained, nothing is added
			// or attached.
			e.printStackTrace();
			Log.e("FloatWindow", e.toString());
		}
		
		if(contentView != null) {
			WindowManager.LayoutParams params = buildLayoutParams(floatWindow);
			try {
				windowManager.addView(contentView, params);
				// Errors from addView or updateViewLayout are swallowed, and onAttach still runs
				// afterwards.
				windowManager.updateViewLayout(contentView, params);
			} catch (Exception ignored) {
			}
			// 触发attach事件
			floatWindow.onAttach();
		}
	}

	private WindowManager.LayoutParams buildLayoutParams(FloatWindow floatWindow) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.packageName =  getContext().getPackageName();
		// Touches outside the view pass to windows behind it, the overlay never takes focus, and
		// coordinates are relative to the whole screen.
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		applyWindowType(params);
		// 透明背景
		params.format = PixelFormat.RGBA_8888;

		// Reached only when a content view exists, which measure needs because it calls measure on
		// that view.
		WindowLayoutUtils.WindowBounds wb = WindowLayoutUtils.WindowBounds.measure(floatWindow);
		WindowLayoutUtils.applyLayout(wb, params);
		return params;
	}

	protected void applyWindowType(WindowManager.LayoutParams params) {
		if(params == null) {
			return;
		}
		// API 26 and above use TYPE_APPLICATION_OVERLAY for app overlays; older releases get
		// TYPE_PHONE.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
	}
	
	/**
	 * Written into the extras under KEY_WINDOW_TYPE so the window can read how it is being shown.
	 */
	public int getWindowType() {
		return FloatWindow.FLOAT_WINDOW;
	}
	
	private final WindowManager windowManager;
}
