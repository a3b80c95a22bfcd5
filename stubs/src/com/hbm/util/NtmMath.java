// Stand-in for the host mod (com.hbm): com.hbm.util.NtmMath, written from the addon's callers.
package com.hbm.util;

public final class NtmMath {
    private NtmMath() {
    }

    /** Linear up to 1, then the square root: large values are damped, small ones kept. */
    public static double dampedSqrt(double value) {
        if (Math.abs(value) <= 1D) return value;
        return Math.copySign(Math.sqrt(Math.abs(value)), value);
    }
}
