package com.renrafen.launcher.hiboard.snow;

import java.util.Random;

public class RandomHelper {
	private final Random random = new Random();

	/**
	 * Generate a random float within a specified range.
	 * <p> The bounds may be given in either order.
	 * @see #nextFloat(float)
	 */
	public float nextFloatInRange(float a, float b) {
		float min = Math.min(a, b);
		float max = Math.max(a, b);

		// Bounds are ordered first. For example, (5, 2) yields a value in [2, 5).
		return min + nextFloat(max - min);
	}

	/**
	 * Generate a random float scaled by the given range.
	 * @param range the scale applied to a random value in [0, 1).
	 * @return a float in the range [0, range)
	 */
	public float nextFloat(final float range) {
		return (random.nextFloat() * range);
	}

	public int nextInt(final int range) {
		// range must be positive, or Random.nextInt throws IllegalArgumentException.
		return random.nextInt(range);
	}

}
