/*
 * Draws one day's column of a daily temperature chart: a high and a low curve, each with a
 * gradient fill beneath, a dot on each at the column's centre, and the temperatures as text above
 * the high dot and below the low one. The curve Paths are exposed through getHighPath and
 * getLowPath, and points are added to them by callers. bindForecast copies sizes from a DailyView
 * and y positions and temperatures from a DailyForecast, and it sets the paints. onDraw draws the
 * texts bindForecast sets, so bindForecast needs to run before show enables drawing.
 */
package com.renrafen.launcher.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.weather.model.DailyForecast;

public class DailyLineCurveView extends View {

    /**
     * Stays false until show, so onDraw draws nothing before then.
     */
    private boolean drawEnabled;

    private Paint highTextPaint;
    private Paint lowTextPaint;

    private Paint highDotOuterPaint;
    private Paint lowDotOuterPaint;
    private Paint highDotInnerPaint;
    private Paint lowDotInnerPaint;

    private Paint highLinePaint;
    private Paint lowLinePaint;

    private Paint highFillPaint;
    private Paint lowFillPaint;


    private Path highPath;
    private Path lowPath;
    /**
     * The fill paths are rebuilt from the line paths on every draw.
     */
    private Path highFillPath;
    private Path lowFillPath;

    private int curveWidth;
    private int curveHeight;
    private int lineStrokeWidth;

    private int dotOuterRadius;
    private int dotInnerRadius;
    private int dotX;
    private int highTextY;
    private int lowTextY;
    private int highY;
    private int lowY;

    private String highText;
    private String lowText;

    private Context context;

    public DailyLineCurveView(Context context) {
        super(context);
        initialize(context);
    }

    public DailyLineCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public DailyLineCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public Path getHighPath() {
        return highPath;
    }

    public Path getLowPath() {
        return lowPath;
    }

    /**
     * Initializes the view
     */
    private void initialize(Context context) {
        this.context = context;
        initPlaceholder();
        initPaints();
        initPaths();
    }

    private void initPaths() {
        highPath = new Path();
        lowPath = new Path();
        highFillPath = new Path();
        lowFillPath = new Path();
    }

    private void initPlaceholder() {
    }


    private void initPaints() {

        highTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highTextPaint.setColor(getResources().getColor(R.color.white_70));

        lowTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowTextPaint.setColor(getResources().getColor(R.color.white_60));

        highDotOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highDotInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        lowDotOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowDotInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        highLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highLinePaint.setColor(getResources().getColor(R.color.hourly_card_high_red));
        highLinePaint.setStyle(Paint.Style.STROKE);

        lowLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowLinePaint.setColor(getResources().getColor(R.color.hourly_card_low_blue));
        lowLinePaint.setStyle(Paint.Style.STROKE);

        highFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawEnabled) {
            //drawFillPath
            highFillPath.reset();
            lowFillPath.reset();
            highFillPath.addPath(highPath);
            lowFillPath.addPath(lowPath);
            // These lines close the area under the curve down to one stroke width past
            // curveHeight. For example, a height of 200 and a stroke of 4 put the bottom edge at y
            // 204.
            highFillPath.lineTo(curveWidth, curveHeight + lineStrokeWidth);
            highFillPath.lineTo(0, curveHeight + lineStrokeWidth);
            highFillPath.close();
            // The fills are drawn before the lines, dots and text, so those land on top.
            canvas.drawPath(highFillPath, highFillPaint);

            lowFillPath.lineTo(curveWidth, curveHeight + lineStrokeWidth);
            lowFillPath.lineTo(0, curveHeight + lineStrokeWidth);
            lowFillPath.close();
            canvas.drawPath(lowFillPath, lowFillPaint);

            //drawLinePath
            canvas.drawPath(highPath, highLinePaint);
            canvas.drawPath(lowPath, lowLinePaint);

            //drawDot
            canvas.drawCircle(dotX, highY, dotOuterRadius, highDotOuterPaint);
            canvas.drawCircle(dotX, lowY, dotOuterRadius, lowDotOuterPaint);

            canvas.drawCircle(dotX, highY, dotInnerRadius, highDotInnerPaint);
            canvas.drawCircle(dotX, lowY, dotInnerRadius, lowDotInnerPaint);

            //drawText
            canvas.drawText(highText, (curveWidth - highTextPaint.measureText(highText)) / 2, highTextY, highTextPaint);
            canvas.drawText(lowText, (curveWidth - lowTextPaint.measureText(lowText)) / 2, lowTextY, lowTextPaint);

        }
    }


    public void show() {
        drawEnabled = true;
        invalidate();
    }


    public void bindForecast(DailyView dailyView, DailyForecast dailyForecast, boolean isDay) {
        this.curveWidth = dailyView.getCurveViewItemWidth();
        this.curveHeight = dailyView.getCurveViewHeight();
        this.lineStrokeWidth = dailyView.getLineStrokeWidth();
        this.dotOuterRadius = dailyView.getDotOutRadius();
        this.dotInnerRadius = dailyView.getDotInRadius();
        // The dot sits at the horizontal centre of the column.
        this.dotX = dailyView.getCurveViewItemWidth() / 2;
        this.highY = dailyForecast.highY;
        // The high temperature's baseline sits the high padding above the high dot.
        this.highTextY = this.highY - dailyView.getHighTempBottomPadding();
        this.lowY = dailyForecast.lowY;
        // drawText places the baseline, so the text height is added to put the text's top a
        // padding below the low dot. For example, lowY 150, padding 8 and height 24 give 182.
        this.lowTextY = this.lowY + dailyView.getLowTempTopPadding() + dailyView.getLowTempHeight();
        this.highText = dailyForecast.day.dayTime.showHighTemperature(context) + "°" ;
        this.lowText = dailyForecast.day.dayTime.showLowTemperature(context) + "°" ;
        // The text size is four thirds of the configured height. For example, a height of 24 gives
        // a 32 px text size.
        highTextPaint.setTextSize(dailyView.getHighTempHeight() * (4.f / 3.f));
        lowTextPaint.setTextSize(dailyView.getLowTempHeight() * (4.f / 3.f));
        this.highLinePaint.setStrokeWidth(dailyView.getLineStrokeWidth());
        this.lowLinePaint.setStrokeWidth(dailyView.getLineStrokeWidth());
        // Day uses a white outer ring with a coloured centre, and night swaps the two colours.
        if (isDay) {
            highDotOuterPaint.setColor(getResources().getColor(R.color.white_100));
            highDotInnerPaint.setColor(getResources().getColor(R.color.hourly_card_high_red));

            lowDotOuterPaint.setColor(getResources().getColor(R.color.white_100));
            lowDotInnerPaint.setColor(getResources().getColor(R.color.hourly_card_low_blue));
        } else {
            highDotOuterPaint.setColor(getResources().getColor(R.color.hourly_card_high_red));
            highDotInnerPaint.setColor(getResources().getColor(R.color.white_100));

            lowDotOuterPaint.setColor(getResources().getColor(R.color.hourly_card_low_blue));
            lowDotInnerPaint.setColor(getResources().getColor(R.color.white_100));
        }

        // The gradient runs from y 0 to curveHeight. CLAMP keeps it transparent below that,
        // including the extra strip a stroke width deep that the fill reaches.
        Shader highLinearGradient = new LinearGradient(0, 0, 0, curveHeight, new int[]{getResources().getColor(R.color.hourly_card_high_red_15), getResources().getColor(R.color.transparent)}, null, Shader.TileMode.CLAMP);
        highFillPaint.setShader(highLinearGradient);

        Shader lowLinearGradient = new LinearGradient(0, 0, 0, curveHeight, new int[]{getResources().getColor(R.color.hourly_card_low_blue_20), getResources().getColor(R.color.transparent)}, null, Shader.TileMode.CLAMP);
        lowFillPaint.setShader(lowLinearGradient);
    }
}
