// Stand-in for the host mod (com.hbm): com.hbm.util.NumberFormatter, written from the addon's callers.
package com.hbm.util;

import java.util.Locale;

public final class NumberFormatter {
    private static final String[] SUFFIXES = {"", "k", "M", "G", "T", "P", "E"};

    private NumberFormatter() {
    }

    /** 1234 gives "1.2k", 999 gives "999". */
    public static String formatCompact(long value) {
        long magnitude = Math.abs(value);
        if (magnitude < 1000L) return Long.toString(value);
        int index = 0;
        double scaled = value;
        while (Math.abs(scaled) >= 1000D && index < SUFFIXES.length - 1) {
            scaled /= 1000D;
            index++;
        }
        return String.format(Locale.ROOT, "%.1f%s", scaled, SUFFIXES[index]);
    }
}
