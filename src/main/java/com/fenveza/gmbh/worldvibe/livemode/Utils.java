package com.fenveza.gmbh.worldvibe.livemode;

public class Utils {

	/**
	 * Linearly re-maps x from the range [A, B] to the range [C, D].
	 */
	public static float map(float x, float A, float B, float C, float D) {
		// If A equals B this divides by zero and gives infinity or NaN. map(5, 0, 10, 0, 100)
		// returns 50.
		return (x-A)*(D-C)/(B-A)+C;
	}

	public static float norm (float value, float low, float high) {
		return map(value, low, high, 0, 1);
	}

	/**
	 * NaN fails both comparisons and comes back unchanged.
	 */
	public static float constrain(float amt, float low, float high) {
		if (amt > high){
			amt = high;
		} else if (amt < low){
			amt = low;
		}
		return amt;
	}

	/**
	 * Distance between the points (a1, a2) and (b1, b2).
	 */
	public static float dist(float a1, float a2, float b1, float b2) {
		return (float) Math.sqrt((b2-a2)*(b2-a2) +
				(b1-a1)*(b1-a1));
	}
}
