// Stand-in for the host mod (com.hbm): com.hbm.main.Polaroid, written from the addon's callers.
package com.hbm.main;

import java.time.LocalDate;

/** The host's calendar whims. */
public final class Polaroid {
    private Polaroid() {
    }

    /** Balefire day: the 13th of any month. */
    public static boolean isBalefireDay() {
        return LocalDate.now().getDayOfMonth() == 13;
    }
}
