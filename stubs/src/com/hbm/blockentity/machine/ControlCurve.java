// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.ControlCurve, written from the addon's callers.
package com.hbm.blockentity.machine;

import java.util.Locale;

/** How an automatic control rod maps column heat to rod extraction between its bounds. */
public enum ControlCurve {
    LINEAR,
    QUAD_UP,
    QUAD_DOWN;

    public static final ControlCurve[] VALUES = values();

    /** Extraction (0..1) for the heat's position (0..1) between the heat bounds. */
    public double apply(double x) {
        x = Math.clamp(x, 0D, 1D);
        return switch (this) {
            case LINEAR -> x;
            case QUAD_UP -> x * x;
            case QUAD_DOWN -> 1D - (1D - x) * (1D - x);
        };
    }

    public String nameKey() {
        return "rbmk.control." + name().toLowerCase(Locale.ROOT);
    }

    public String selectKey() {
        return "rbmk.control.select." + name().toLowerCase(Locale.ROOT);
    }
}
