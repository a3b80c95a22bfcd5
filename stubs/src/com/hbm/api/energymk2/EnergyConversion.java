// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.EnergyConversion, written from the addon's callers.
package com.hbm.api.energymk2;

/** HE and FE: one FE is {@value #HE_PER_FE} HE. */
public final class EnergyConversion {
    public static final long HE_PER_FE = 4L;

    private EnergyConversion() {
    }

    public static long heFromFe(long fe) {
        return fe >= Long.MAX_VALUE / HE_PER_FE ? Long.MAX_VALUE : fe * HE_PER_FE;
    }

    public static long feFromHe(long he) {
        return he / HE_PER_FE;
    }

    /** The smallest FE amount that converts to whole HE. */
    public static long feQuantum() {
        return 1L;
    }

    /** Converts in steps and keeps the fractions left over, so nothing is lost between steps. */
    public static final class Carry {
        private long heToFe;
        private long feToHe;

        public long heToFeRemainder() {
            return heToFe;
        }

        public long feToHeRemainder() {
            return feToHe;
        }

        public void restore(long heToFe, long feToHe) {
            this.heToFe = Math.floorMod(heToFe, HE_PER_FE);
            this.feToHe = Math.floorMod(feToHe, HE_PER_FE);
        }

        /** The FE that {@code he} (plus the HE carried from before) makes; the HE left over is carried. */
        public long feFromHe(long he) {
            long total = he + heToFe;
            heToFe = Math.floorMod(total, HE_PER_FE);
            return Math.floorDiv(total, HE_PER_FE);
        }

        /** FE offered but not taken goes back: returns the HE to refund out of {@code budget}. */
        public long refundFe(long fe, long budget) {
            return Math.min(budget, heFromFe(fe));
        }
    }
}
