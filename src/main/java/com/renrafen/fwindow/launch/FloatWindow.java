/*
 * Base class for floating window components, which launchers create through reflection via a
 * public Context constructor. A launcher calls onCreate with extras carrying KEY_WINDOW_TYPE,
 * reads the content view set by the subclass, and then calls onAttach. On dismissal the launcher
 * sets the drop way and calls onDetach and onDestroy. Each instance has a random component id, and
 * finish broadcasts a cancel for that id. The instance's own observer, registered in onCreate and
 * unregistered in onDestroy, passes that cancel to whatever callback the launcher bound.
 */
package com.renrafen.fwindow.launch;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.fwindow.WindowDisappearObserver;

import java.util.UUID;

public class FloatWindow extends ContextWrapper {

	public static final String KEY_WINDOW_TYPE = "key_window_type";

	// 展示方式
	public static final int FLOAT_WINDOW = 3;
	public static final int TYPE_PHONE = 2;
	public static final int TRANSPARENT_ACTIVITY = 1;

	public FloatWindow(Context base) {
		super(base);
	}

	// 禁止自定义
	@Override
	protected final void attachBaseContext(Context base) {
	}

	public void onCreate(Bundle extras) {
		// 显示方式
		mWindowType = extras.getInt(KEY_WINDOW_TYPE);
		// This window itself is the registering context, which delegates to the base context given
		// at construction.
		mDisappearObserver.register(this);
	}

	public void onAttach() {
	}

	public void onDetach() {

	}

	public void onDestroy() {
		mDisappearObserver.unregister(this);
		// Once the content view is cleared, getWindowLayoutParams falls back to the defaults.
		mWindowType = 0;
		mContentView = null;
	}

	public int getWindowType() {
		return mWindowType;
	}

	/**
	 * 窗口离开的方式
	 */
	public int getDropWay() {
		return mDropWay;
	}

	protected final void setContentView(View view) {
		mContentView = view;
	}

	/**
	 * Defaults to WRAP_CONTENT on both axes with zero margins, so a view without params is sized
	 * by measuring.
	 */
	protected ViewGroup.MarginLayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setCallback(WindowDisappearObserver.DismissCallback dismissCallback) {
		// Binding uses this window's own component id, so only finish calls from this instance
		// trigger the callback.
		mDisappearObserver.bind(mComponentId, dismissCallback);
	}

	public final ViewGroup.MarginLayoutParams getWindowLayoutParams() {
		ViewGroup.MarginLayoutParams marginLayoutParams;
		// Params come from the content view when it has any; plain LayoutParams are wrapped, so
		// their margins read as zero.
		if (mContentView == null) {
			marginLayoutParams = generateDefaultLayoutParams();
		} else {
			ViewGroup.LayoutParams params = mContentView.getLayoutParams();
			if (params == null) {
				marginLayoutParams = generateDefaultLayoutParams();
			} else {
				if (params instanceof ViewGroup.MarginLayoutParams) {
					marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
				} else {
					marginLayoutParams = new ViewGroup.MarginLayoutParams(params);
				}
			}

		}
		return marginLayoutParams;
	}

	/**
	 * 退出
	 */
	public void finish() {
		// Nothing happens unless a launcher has bound a callback through setCallback.
		WindowDisappearObserver.broadcastCancel(this, mComponentId);
	}

	@SuppressWarnings("unchecked")
	protected final <T extends View> T findViewById(int id) {
		// Returns null before setContentView is called and after onDestroy.
		return mContentView == null ? null : (T) mContentView.findViewById(id);
	}

	/**
	 * 设置窗口离开的方式
	 * 
	 * @param way 离开的方式
	 */
	public void setDropWay(int way) {
		mDropWay = way;
	}

	/**
	 * 自定义 gravity {@link Gravity} 默认居中
	 */
	public int generateGravity() {
		// CENTER makes applyLayout center the window on both axes.
		return Gravity.CENTER;
	}

	public View getContentView() {
		return mContentView;
	}

	public String getComponentId() {
		return mComponentId;
	}

	private int mWindowType;
	/**
	 * Launchers set this before onDetach: TransparentActivity uses 1 or 0, and OverlayLauncher
	 * uses the broadcast trigger flag.
	 */
	private int mDropWay = 0;
	private View mContentView;
	private final WindowDisappearObserver mDisappearObserver = new WindowDisappearObserver();
	private final String mComponentId = UUID.randomUUID().toString();
}
