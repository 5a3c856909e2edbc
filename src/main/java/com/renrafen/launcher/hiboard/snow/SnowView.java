/*
 * Draws 40 drifting snowflakes over the view and can fade them out. The flakes are rebuilt
 * whenever the view size changes. Each onDraw moves and draws every flake, then posts an
 * invalidate 16 ms later, so drawing keeps itself going at roughly 60 frames a second. fadeOut
 * animates a shared alpha that every flake multiplies into its own.
 */
package com.renrafen.launcher.hiboard.snow;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;

import com.renrafen.launcher.lib.R;

public class SnowView extends View {

    private Snowflake[] snowflakes;
    private Context context;
    private Drawable snowDrawable;

    private float alpha = 1;

    private Runnable redrawTask = () -> {
        invalidate();
    };


    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        snowDrawable = getResources().getDrawable(R.drawable.ic_hiboard_cpu_snow);
    }



    public SnowView(Context context) {
        this(context, null);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilding scatters a fresh set of flakes over the whole new area, because
        // Snowflake.create places each one at a random spot within w by h.
        if (w != oldw || h != oldh){
            createSnowflakes(w, h);
        }
    }


    private void createSnowflakes(int w, int h){
        snowflakes = new Snowflake[40];
        for (int i=0; i<snowflakes.length; i++){
            snowflakes[i] = Snowflake.create(context, w, h);
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Keep
    private void setTotalAlpha(float value){
        alpha = value;
    }

    public void fadeOut(long duration){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "totalAlpha", 1, 0)
                .setDuration(duration);
        objectAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Once the fade reaches 0 this returns before posting the next redraw, which ends the
        // frame loop. The animator never invalidates, so each alpha step only shows through this
        // loop.
        if (alpha <= 0){
            return;
        }

        for (Snowflake snowflake : snowflakes){
            snowflake.draw(canvas, snowDrawable, alpha);
        }


        getHandler().postDelayed(redrawTask, 16);
    }

}
