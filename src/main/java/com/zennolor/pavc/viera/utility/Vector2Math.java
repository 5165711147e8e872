package com.zennolor.pavc.viera.utility;

/*
<Vector2Math>

Details:
- Utility class for vector math.
- Functions are provided to calculate angle between vectors, vector length, vector subtraction,
  vector averages, copies and distances
- Angles are returned in radians
- Vectors are float arrays of length 2
*/

public final class Vector2Math {
	public static double DEG_TO_RAD = Math.PI / 180;
	public static double RAD_TO_DEG = 180 / Math.PI;
	/**
	 * Signed angle from vec1 to vec2 in radians, in the range -π..π. For example, (1,0) to (0,1)
	 * gives +π/2, and (0,1) to (1,0) gives -π/2.
	 */
	public static double angleBetween(final float[] vec1, final float[] vec2) {
		float len1 = length(vec1);
		float len2 = length(vec2);
		// A zero-length vector makes the divisor 0, so theta becomes NaN. Rounding can take the
		// cosine of parallel or opposite vectors just past 1 or -1, so it is held to that range.
		double theta = Math.acos(Math.max(-1, Math.min(1, (vec1[0]*vec2[0] + vec1[1] * vec2[1]) / (len1 * len2))));
		// Negative when the cross product is negative or not a number
		return !(vec1[0] * vec2[1] - vec1[1] * vec2[0] >= 0) ? -theta : theta;
	}
	
	private static float length(final float[] vec) {
		return (float)Math.sqrt(vec[0] * vec[0] + vec[1] * vec[1]);
	}
	/**
	 * output may be the same array as vec1 or vec2, because each index is read before that same
	 * index is written.
	 */
	public static void subtract(final float[] output, final float[] vec1, final float[] vec2) {
		output[0] = vec1[0] - vec2[0];
		output[1] = vec1[1] - vec2[1];
	}
	/**
	 * An empty vecs array divides 0 by 0, which leaves both components NaN.
	 */
	public static void average(final float[] out, final float[][] vecs) {
		out[0] = out[1] = 0;
		for (float[] vec : vecs) {
			out[0] += vec[0];
			out[1] += vec[1];
		}
		out[0] /= vecs.length;
		out[1] /= vecs.length;
	}
	public static float[] newVector() {
		return new float[2];
	}
	public static float[] vectorOf(float x, float y) {
		return new float[] {x, y};
	}
	public static void copy(final float[] out, final float[] other){
		out[0] = other[0];out[1] = other[1];
	}
	public static float distance(final float[] point1, final float[] point2) {
	   float vx = point1[0] - point2[0];
	   float vy = point1[1] - point2[1];
	   return (float)Math.sqrt(vx * vx + vy * vy) ;
	}
}
