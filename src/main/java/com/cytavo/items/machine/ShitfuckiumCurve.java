/*
 * Looks up a value by piecewise-linear interpolation between two parallel arrays of equal length,
 * with X strictly increasing.
 */
package com.cytavo.items.machine;

/**
 * The shitfuckium equilibrium curve: a fixed table of points joined by straight lines. x runs from
 * 0 to 1 (the caller scales flux so that 3200 lands at 0.6); y is in the table's own units, 0 to
 * 440, which the caller scales to heat. Outside the table the end values hold.
 */
final class ShitfuckiumCurve {
	private static final double[] X = {0.0, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3, 0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.7, 0.8, 0.9, 1.0};
	private static final double[] Y = {0.0, 96.0, 41.0, 180.0, 12.0, 233.0, 150.0, 310.0, 77.0, 288.0, 350.0, 205.0, 440.0, 120.0, 400.0, 60.0, 440.0};

	private ShitfuckiumCurve() {
	}

	static double evaluate(double x) {
		// NaN is passed through instead of being clamped to either end.
		if (Double.isNaN(x)) return Double.NaN;
		if (x <= X[0]) return Y[0];
		if (x >= X[X.length - 1]) return Y[Y.length - 1];
		// The scan stops at the first point not left of x; the bounds checks above guarantee it
		// stops before the last index.
		int i = 1;
		while (X[i] < x) i++;
		// Linear between the two neighbouring points.
		double t = (x - X[i - 1]) / (X[i] - X[i - 1]);
		// Example: x = 0.12 lies between 0.1 (41) and 0.15 (180), so t = 0.4 and the result is 41
		// + 139 × 0.4 = 96.6.
		return Y[i - 1] + (Y[i] - Y[i - 1]) * t;
	}
}
