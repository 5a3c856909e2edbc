/*
 * Hosts a FloatWindow inside a transparent activity when an overlay is not used. start copies the
 * window class name and the extras from the caller's intent into an intent for this activity.
 * onCreate and onNewIntent both build the window through showWindow, which sizes the activity
 * window from the measured bounds and makes the window's view the activity content. A broadcast
 * dismiss and activity destruction both go through finishWindow, which detaches the current window
 * at most once and finishes the activity.
 */
package com.renrafen.fwindow.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.renrafen.fwindow.Preconditions;
import com.renrafen.fwindow.WindowDisappearObserver;
import com.renrafen.fwindow.launch.FloatWindow;

public class TransparentActivity extends Activity {

	private FloatWindow floatWindow;

	/**
	 * Ensures a dismiss followed by onDestroy detaches only once; it is reset whenever a new
	 * window is shown.
	 */
	private boolean windowDetached;

	public static void start(Context context, Intent data) {
		Intent intent = new Intent(context, TransparentActivity.class);
		if (!(context instanceof Activity)) {
			// 不使用 flag 无法在非任务中启动Activity
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// The window class travels as a string extra; a null component throws before the activity
		// is started.
		intent.putExtra(KEY_FLOAT_WINDOW_ACTIVITY_CLASS_NAME, Preconditions.checkNotNull(data.getComponent()).getClassName());

		Bundle bundle = data.getExtras();
		if (bundle != null) {
			// Caller extras are merged in after the class name, so an extra with the same key
			// would replace it.
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 關閉轉場動畫
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		showWindow(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent builds a fresh window through the same path as onCreate.
		showWindow(intent);
	}

	private void showWindow(Intent intent) {
		// A missing class name throws outside the try block, so this case does not end in
		// finish().
		String className = Preconditions.checkNotNull(intent.getStringExtra(KEY_FLOAT_WINDOW_ACTIVITY_CLASS_NAME));
		try {
			// 创建 FloatWindow 组件
			floatWindow = (FloatWindow) Class.forName(className).getConstructor(Context.class).newInstance(this);
			windowDetached = false;
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putInt(FloatWindow.KEY_WINDOW_TYPE, FloatWindow.TRANSPARENT_ACTIVITY);
			floatWindow.onCreate(bundle);

			View view = floatWindow.getContentView();
			// A window that sets no content view ends the activity at once, with no animation.
			if (view == null) {
				finish();
				overridePendingTransition(0, 0);
			} else {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// 窗口外的触摸交给后面的窗口处理
				params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				// 排版建议测量
				WindowLayoutUtils.WindowBounds wb = WindowLayoutUtils.WindowBounds.measure(floatWindow);
				// Width, height, gravity and x/y are written into this activity's own window
				// attributes.
				WindowLayoutUtils.applyLayout(wb, params);
				getWindow().setAttributes(params);

				// 关闭窗口事件绑定
				final FloatWindow window = floatWindow;
				floatWindow.setCallback(new WindowDisappearObserver.DismissCallback() {
					@Override
					public void onDismiss(int trigger) {
						// A broadcast dismiss reaches finishWindow(false), so the drop way is
						// recorded as 1.
						finishWindow(false);
						window.setCallback(null);
					}
				});
				// The content view gets the same width and height as the window, which may be
				// WRAP_CONTENT.
				setContentView(view, new FrameLayout.LayoutParams(params.width, params.height));
				// 触发attach事件
				floatWindow.onAttach();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any reflection or creation error closes the activity.
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unless a dismiss already detached it, drop way is set to 0 and the window detached before onDestroy unregisters its observer.
		finishWindow(true);
		if (floatWindow != null) {
			floatWindow.onDestroy();
			floatWindow = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	private void finishWindow(boolean destroy) {
		// 通知退出
		if (floatWindow != null && !windowDetached) {
			windowDetached = true;
			// The drop way is 1 when the window is dismissed by broadcast and 0 when this is
			// reached from onDestroy.
			floatWindow.setDropWay(destroy ? 0 : 1);
			floatWindow.onDetach();
		}
		// finish runs on every call, even when the window was already detached; overriding the
		// transition keeps the close unanimated.
		finish();
		overridePendingTransition(0, 0);
	}

	private static final String KEY_FLOAT_WINDOW_ACTIVITY_CLASS_NAME = "key_class";
}
