// Stand-in for the host mod (com.hbm): com.hbm.render.util.BeamPronter, written from the addon's callers.
package com.hbm.render.util;

/** Jagged beam drawing. */
public final class BeamPronter {
    private BeamPronter() {
    }

    public enum EnumWaveType {
        RANDOM
    }
}
