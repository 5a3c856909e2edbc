/*
 * Covers its children with a translucent filled frame that leaves a bottom-centered 9:16 window
 * open. onLayout records the size, and on a bounds change updateMaskPath fits the window, reports
 * its size to the listener and rebuilds the path. dispatchDraw paints that path after the
 * children. Before the first changed layout the path is empty and nothing shows.
 */
package com.renrafen.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renrafen.launcher.DisplayUtils;
import com.renrafen.launcher.lib.R;

public class PreviewMaskView extends FrameLayout {

    private Paint maskPaint;
    private Path maskPath;
    private int viewWidth;
    private int viewHeight;
    private int maskWidth;
    private int maskHeight;
    private int cornerRadius;
    private OnDimenConfirmedListener listener;
    private android.content.Context context;

    public PreviewMaskView(android.content.Context context) {
        this(context, null);
    }

    public PreviewMaskView(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(getResources().getColor(R.color.white_20));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPath = new Path();
        cornerRadius = DisplayUtils.dpToPx(12.0F, getResources().getDisplayMetrics());
    }

    /**
     * A listener set after the first layout is not called until the bounds change again, because
     * the callback fires only inside updateMaskPath.
     */
    public void setOnDimenConfirmedListener(OnDimenConfirmedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (changed) {
            updateMaskPath();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawPath(maskPath, maskPaint);
    }

    private void updateMaskPath() {
        int curveHeight = (int) (cornerRadius * 0.5);
        int bottomHeight = DisplayUtils.dpToPx(40.0F, getResources().getDisplayMetrics()) + curveHeight;
        // The band above the window is bottomHeight tall (40dp plus half the corner radius), each
        // side gets a cornerRadius-wide strip, and 60dp more is reserved horizontally. Example at
        // one pixel per dp in a 360x640 view: radius 12 gives bottomHeight 46. The height limit of
        // 594 gives a width of 334, which is over the 276 limit, so width becomes 276 and height
        // 490.
        int maxHeight = viewHeight - bottomHeight;
        int maxWidth = viewWidth - cornerRadius * 2 - DisplayUtils.dpToPx(60.0F, getResources().getDisplayMetrics());
        // keep a 9:16 aspect ratio
        maskHeight = maxHeight;
        maskWidth = (int) (maskHeight * 0.5625f);
        if (maskWidth > maxWidth) {
            maskWidth = maxWidth;
            maskHeight = (int) (maskWidth / 0.5625f);
        }
        if (listener != null) {
            listener.onDimenConfirmed(maskWidth, maskHeight);
        }
        int centerX = viewWidth / 2;
        int outerLeftX = (viewWidth - maskWidth) / 2 - cornerRadius;
        int innerLeftX = outerLeftX + cornerRadius;
        int outerRightX = (viewWidth - maskWidth) / 2 + maskWidth + cornerRadius;
        int innerRightX = outerRightX - cornerRadius;
        int topY = viewHeight - maskHeight;
        int capStartY = topY - curveHeight;
        int capTopY = topY - bottomHeight;

        // The outline goes up the inner edges around the window and back down the outside, so the
        // window falls outside the filled shape. The two quadratic curves form a dome from
        // capStartY up to capTopY.
        maskPath.reset();
        maskPath.moveTo(outerLeftX, viewHeight);
        maskPath.lineTo(innerLeftX, viewHeight);
        maskPath.lineTo(innerLeftX, topY);
        maskPath.lineTo(innerRightX, topY);
        maskPath.lineTo(innerRightX, viewHeight);
        maskPath.lineTo(outerRightX, viewHeight);
        maskPath.lineTo(outerRightX, capStartY);
        maskPath.quadTo(outerRightX, capTopY, centerX, capTopY);
        maskPath.quadTo(outerLeftX, capTopY, outerLeftX, capStartY);
        maskPath.close();
    }

    public interface OnDimenConfirmedListener {
        void onDimenConfirmed(int width, int height);
    }
}
