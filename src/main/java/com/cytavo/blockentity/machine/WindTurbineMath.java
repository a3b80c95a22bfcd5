package com.cytavo.blockentity.machine;

/**
 * Generation, blade and cooling formulas of {@link WindTurbineBlockEntity}.
 */
public final class WindTurbineMath {
    public static final int LUBE_CAPACITY = 1200;
    private WindTurbineMath() {
    }

    /// Power generated per tick for the given wind power, dimension multiplier and lubricant fill.
    public static long generation(double power, double dimensionMultiplier, int lubricant, boolean obstructed) {
        long steady = 0;
        // Capped at 5000/20 = 250 once power × multiplier reaches 80.
        if (!obstructed) steady = (long) (Math.min(power * dimensionMultiplier * 0.5 / 40, 1) * 5000 / 20);
        // lubrication scales output between 5% (empty) and 100% (full)
        double lubed = Math.pow((double) lubricant / LUBE_CAPACITY, 0.25) * 0.95 + 0.05;
        // Peak output is 250 × 1 × 3 = 750.
        return (long) (steady * lubed * 3);
    }

    /// Blade rotation in degrees per client tick for the given generation.
    public static float bladeStep(long generated) {
        // 750 generated gives sqrt(3) / 20 × 720 ≈ 62.4° per tick.
        return (float) Math.pow((generated * 20) / 5000f, 0.5) / 20 * 360 * 2;
    }

    public static double coolingAcceleration(double power, double dimensionMultiplier) {
        return 0.0025 * Math.pow(power / 100, 0.65) * dimensionMultiplier;
    }
}
