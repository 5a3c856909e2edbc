/*
 * Models one falling flake with its own random source, position, heading, speed, size and opacity.
 * create places it anywhere on the canvas. Every draw call first moves the flake one step, and
 * once it leaves the canvas plus a margin, it is reset to a new random flake just above the top
 * edge.
 */
package com.renrafen.launcher.hiboard.snow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.renrafen.launcher.DisplayUtils;
import com.elvishew.xlog.XLog;

public class Snowflake {
	private final RandomHelper rng = new RandomHelper();
	private final PointF position = new PointF();
	private float speed;
	private float angle;
	private float size;
	private Context context;
	private float alphaFactor;

	private Snowflake(Context context){
		this.context = context;
	}




	public static Snowflake create(Context context, int width, int height) {
		Snowflake flake = new Snowflake(context);
		flake.reset(width, height, true);
		return flake;
	}
	public void draw(Canvas canvas, Drawable drawable, float alpha) {
		this.move(canvas.getWidth(), canvas.getHeight());

		if (drawable != null) {
			// Size acts as a half-width, so the drawable covers a square 2 * size across, centred
			// on the position.
			drawable.setBounds((int)(position.x - size), (int)(position.y - size),
					(int)(position.x + size), (int)(position.y + size));
			// The alpha combines the flake's own factor with the view-wide fade. A factor of 0.4
			// gives 102 at full fade 1 and 51 at fade 0.5.
			drawable.setAlpha((int) (255 * alphaFactor * alpha));
			drawable.draw(canvas);
		}
	}

	private void move(int canvasWidth, int canvasHeight) {
		if (this.position.x == 0){
			XLog.d("x==0");
		}
		// Each step moves speed pixels along angle, and angles near PI/2 point straight down in
		// screen coordinates. The angle then drifts by a random amount in [-0.0025, 0.0025)
		// radians, so paths sway slowly.
		double x = this.position.x + (this.speed * Math.cos(this.angle));
		double y = this.position.y + (this.speed * Math.sin(this.angle));
		this.angle += rng.nextFloatInRange(-25.0f, 25.0f) / 10000;
		this.position.set((float) x, (float) y);

		if (!isOnScreen(canvasWidth, canvasHeight)) {
			this.reset(canvasWidth, canvasHeight, false);
		}
	}

	private boolean isOnScreen(int canvasWidth, int canvasHeight) {
		float x = this.position.x;
		float y = this.position.y;

		// The margin of size + 1 on each side keeps a flake alive until its square has fully left
		// the canvas.
		return x >= -size - 1 && x <= canvasWidth + size + 1
				&& y >= -size - 1 && y < canvasHeight + size + 1;
	}

	/**
	 * Randomly sets the physical characteristics of a snow flake.
	 * @param canvasWidth  the width of the canvas
	 * @param canvasHeight the height of the canvas
	 * @param fullReset    <code>true</code> to reset the position of the snow flake
	 *                     anywhere on the canvas or <code>false</code> to start the
	 *                     snow flake from the top of the canvas.
	 */
	private void reset(int canvasWidth, int canvasHeight, boolean fullReset) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

		// canvasWidth must be positive, and canvasHeight too on a full reset, because
		// Random.nextInt throws for a bound of 0.
		this.position.x = rng.nextInt(canvasWidth);

		if (fullReset) {
			this.position.y = rng.nextInt(canvasHeight);
		} else {
			this.position.y = (int) (-size - 1);
		}

		float minSpeed = DisplayUtils.dpToPx(1, displayMetrics);
		float maxSpeed = DisplayUtils.dpToPx(3, displayMetrics);
		this.speed = rng.nextFloatInRange(minSpeed, maxSpeed);

		float minSize = DisplayUtils.dpToPx(3, displayMetrics);
		float maxSize = DisplayUtils.dpToPx(15, displayMetrics);
		this.size = rng.nextFloatInRange(minSize, maxSize);

		// The heading is PI/2 plus a value in [-0.05, 0.05) radians, which is a near-vertical
		// fall. Speed is 1 to 3 dp per frame, size is 3 to 15 dp and the opacity factor is 0.2 to
		// 0.6.
		this.angle = (float) (Math.PI / 2) + (0.1f * ((rng.nextFloat(25.0f) / 25.0f))) - (0.05f);
		this.alphaFactor = rng.nextFloatInRange(0.2f, 0.6f);
	}
}
