/*
 * Draws an analog clock from five bitmap drawables: a face, hour, minute and second hands, and a
 * center dot. All of them are scaled by one factor taken from the face's width and centered in the
 * view. loadResources must run before the first size change, because onSizeChanged reads the
 * drawables' intrinsic sizes to set their bounds. onDraw reads the current time on every pass and
 * rotates one saved canvas about the center for each hand. startTicking only asks for a single
 * redraw, and getInteractiveMills reports a one-second interval.
 */
package com.renrafen.launcher.view.widget.dial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.widget.ClockWeatherView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ClockView extends View implements ClockWeatherView.TimeClickable {

    private BitmapDrawable faceDrawable;
    private BitmapDrawable dotDrawable;
    private BitmapDrawable hourHandDrawable;
    private BitmapDrawable minuteHandDrawable;
    private BitmapDrawable secondHandDrawable;

    private Paint paint;
    private Calendar calendar;

    /**
     * Center of the view, set in onSizeChanged and used as the pivot for every hand rotation.
     */
    private int centerX;
    private int centerY;

    public ClockView(Context context) {
        super(context);
        loadResources();
    }

    public void loadResources() {
        calendar = Calendar.getInstance();
        Resources resources = getResources();
        faceDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.bg_watch_face);
        dotDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.bg_watch_dot);
        hourHandDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.bg_watch_hand);
        minuteHandDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.bg_watch_mhand);
        secondHandDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.bg_watch_shand);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Renders this view through a software layer instead of a hardware one.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;

        float minSize = Math.min(w, h);
        // Scale that makes the face's width equal the view's smaller side, e.g. a 300x400 view
        // with a 600 px wide face gives 0.5. Every other drawable uses the same factor, so the
        // hands keep their size relative to the face.
        float scale = minSize / (faceDrawable.getIntrinsicWidth() * 1.0f);

        setDrawableBounds(faceDrawable, scale, w, h);
        setDrawableBounds(dotDrawable, scale, w, h);
        setDrawableBounds(hourHandDrawable, scale, w, h);
        setDrawableBounds(minuteHandDrawable, scale, w, h);
        setDrawableBounds(secondHandDrawable, scale, w, h);
    }

    /**
     * Centers a drawable of the scaled size in the view, e.g. width 300 and a 600 px bitmap at
     * scale 0.5 gives left 0 and right 300. Integer division can shift odd sizes one pixel left or
     * up.
     */
    private void setDrawableBounds(Drawable drawable, float scale, int width, int height) {
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        drawableWidth = (int) (drawableWidth * scale);
        drawableHeight = (int) (drawableHeight * scale);
        int left = (width - drawableWidth) / 2;
        int top = (height - drawableHeight) / 2;
        int right = left + drawableWidth;
        int bottom = top + drawableHeight;
        drawable.setBounds(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reads the time again on each draw, so the hands show the moment of the last invalidate.
        calendar.setTimeInMillis(System.currentTimeMillis());

        canvas.drawBitmap(faceDrawable.getBitmap(), null, faceDrawable.getBounds(), paint);

        // Angles in degrees: 6 per second/minute, 30 per hour plus half a degree per minute
        float secondAngle = (calendar.get(Calendar.SECOND) +
                calendar.get(Calendar.MILLISECOND) / 1000f) * 6f;
        // The minute hand moves in whole-minute steps and ignores seconds, while the second hand
        // moves smoothly through milliseconds.
        float minuteAngle = calendar.get(Calendar.MINUTE) * 6f;
        // Calendar.HOUR runs 0 to 11, e.g. 3:30 gives 30/2 + 3*30 = 105 degrees, so the hour hand
        // moves between hour marks.
        float hourAngle = calendar.get(Calendar.MINUTE) / 2f
                + calendar.get(Calendar.HOUR) * 30;

        canvas.save();

        canvas.rotate(hourAngle, centerX, centerY);
        canvas.drawBitmap(hourHandDrawable.getBitmap(), null, hourHandDrawable.getBounds(), paint);

        // Rotations add up on the canvas, so turning by the difference leaves a net rotation of
        // minuteAngle.
        canvas.rotate(minuteAngle - hourAngle, centerX, centerY);
        canvas.drawBitmap(minuteHandDrawable.getBitmap(), null, minuteHandDrawable.getBounds(), paint);

        // Brings the net rotation back to zero so the dot is drawn upright before the second
        // hand's rotation.
        canvas.rotate(-minuteAngle, centerX, centerY);
        canvas.drawBitmap(dotDrawable.getBitmap(), null, dotDrawable.getBounds(), paint);

        canvas.rotate(secondAngle, centerX, centerY);
        canvas.drawBitmap(secondHandDrawable.getBitmap(), null, secondHandDrawable.getBounds(), paint);

        // Undoes all the rotations so later drawing on this canvas is not turned.
        canvas.restore();
    }

    @Override
    public void startTicking() {
        // Requests one redraw, and onDraw then picks up the current time.
        invalidate();
    }

    @Override
    public long getInteractiveMills() {
        return TimeUnit.SECONDS.toMillis(1);
    }

    @Override
    public void setOnTimeClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
