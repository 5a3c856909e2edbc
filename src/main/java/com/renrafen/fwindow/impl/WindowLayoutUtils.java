/*
 * Turns a FloatWindow's layout params, gravity and margins into an absolute WindowManager
 * position. measure runs a measure pass on the content view against the screen size captured when
 * the class loads. It records the measured size and whether each dimension was WRAP_CONTENT.
 * applyLayout then sets width and height, forces TOP|LEFT gravity and computes x and y from the
 * requested gravity, so positions are offsets from the screen's top-left corner.
 */
package com.renrafen.fwindow.impl;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renrafen.fwindow.launch.FloatWindow;

public final class WindowLayoutUtils {
	/**
	 * Read once from the system display metrics in the static initializer and reused by every
	 * measure and layout call.
	 */
	private static final int screenWidth;
	private static final int screenHeight;

	static {
		DisplayMetrics dm =  Resources.getSystem().getDisplayMetrics(); 
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Immutable snapshot of one window's measured size, margins and gravity.
	 */
	static class WindowBounds {
		final boolean wrapContentWidth;
		final boolean wrapContentHeight;

		final int width;
		final int height;
		final int gravity;

		final int marginLeft;
		final int marginRight;
		final int marginTop;
		final int marginBottom;

		private WindowBounds(int marginLeft, int marginTop, int marginRight,
				int marginBottom, int width, int height,
				int gravity, boolean wrapContentWidth, boolean wrapContentHeight) {
			this.marginLeft = marginLeft;
			this.marginTop = marginTop;
			this.marginRight = marginRight;
			this.marginBottom = marginBottom;
			this.width = width;
			this.height = height;
			this.gravity = gravity;
			this.wrapContentWidth = wrapContentWidth;
			this.wrapContentHeight = wrapContentHeight;
		}

		static WindowBounds measure(FloatWindow useWindow) {
			// Needs a non-null content view; both callers check for one before measuring.
			View contentView = useWindow.getContentView();
			ViewGroup.MarginLayoutParams layoutParams = useWindow.getWindowLayoutParams();
			int gravity = useWindow.generateGravity();
			
			// Explicit pixel sizes, MATCH_PARENT and WRAP_CONTENT all go through measureSpec.
			int widthSpec = layoutParams.width;
			int heightSpec = layoutParams.height;
			
			int marginLeft = layoutParams.leftMargin;
			int marginRight = layoutParams.rightMargin;
			int marginTop = layoutParams.topMargin;
			int marginBottom = layoutParams.bottomMargin;
			// 本操作是为了能够获取wrap_content模式的width、height
			contentView.measure(measureSpec(widthSpec, screenWidth), 
					measureSpec(heightSpec, screenHeight));
			int width = contentView.getMeasuredWidth();
			int height = contentView.getMeasuredHeight();
			// The wrap flags keep WRAP_CONTENT in the final params, while the measured size still
			// drives the position.
			boolean wrapContentWidth = layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT;
			boolean wrapContentHeight = layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT;
			return new WindowBounds(marginLeft, marginTop, marginRight, marginBottom, 
					width, height, gravity, wrapContentWidth, wrapContentHeight);
		}
	}

	private static int measureSpec(int length, int screenLength) {
		// WRAP_CONTENT lets the view choose up to the screen length, MATCH_PARENT forces the
		// screen length, and any other value is an exact pixel size. For example, a width of 300
		// on a 1080-pixel screen gives EXACTLY 300.
		if (length == ViewGroup.LayoutParams.WRAP_CONTENT) {
			return View.MeasureSpec.makeMeasureSpec(screenLength, View.MeasureSpec.AT_MOST);
		} else if (length == ViewGroup.LayoutParams.MATCH_PARENT) {
			return View.MeasureSpec.makeMeasureSpec(screenLength, View.MeasureSpec.EXACTLY);
		} else {
			return View.MeasureSpec.makeMeasureSpec(length, View.MeasureSpec.EXACTLY);
		}
	}


	public static void applyLayout(WindowBounds bounds, WindowManager.LayoutParams params) {
		params.width = bounds.wrapContentWidth ? ViewGroup.LayoutParams.WRAP_CONTENT : bounds.width;
		params.height = bounds.wrapContentHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : bounds.height;

		// Gravity 处理
		int horizontalGravity = bounds.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		int verticalGravity = bounds.gravity & Gravity.VERTICAL_GRAVITY_MASK;
		// For Calculate
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// With gravity pinned to TOP|LEFT, the x and y set below are absolute offsets from the
		// top-left corner.
		switch (horizontalGravity) {
		// RIGHT keeps the view's right edge marginRight from the screen edge; screen 1080, width
		// 400 and marginRight 30 give x = 650.
		case Gravity.RIGHT: {
			// View to screen
			params.x = screenWidth - bounds.width - bounds.marginRight;
			break;
		}
		case Gravity.LEFT: {
			params.x = bounds.marginLeft;
			break;
		}
		case Gravity.CENTER_HORIZONTAL: {
			// Example: screen 1080, width 400, marginLeft 20 and marginRight 0 give x = 340 + 20 =
			// 360.
			params.x = ((screenWidth - bounds.width) / 2) + bounds.marginLeft - bounds.marginRight;
			break;
		}
		default:
			// No horizontal gravity, or a value outside the three cases above, falls back to the
			// left margin.
			params.x = bounds.marginLeft;
			break;
		}
		switch (verticalGravity) {
		case Gravity.TOP: {
			params.y = bounds.marginTop;
			break;
		}
		case Gravity.BOTTOM: {
			// Mirrors RIGHT: screen height 1920, height 300 and marginBottom 40 give y = 1580.
			params.y = screenHeight - bounds.height - bounds.marginBottom;
			break;
		}
		case Gravity.CENTER_VERTICAL: {
			// The default gravity CENTER lands in this case and in CENTER_HORIZONTAL, shifted by
			// the margin differences.
			params.y = (screenHeight - bounds.height) / 2 + bounds.marginTop - bounds.marginBottom;
			break;
		}
		default:
			// No vertical gravity falls back to the top margin.
			params.y = bounds.marginTop;
			break;
		}
	}
}
