// Stand-in for the host mod (com.hbm): com.hbm.handler.pollution.PollutionType, written from the addon's callers.
package com.hbm.handler.pollution;

import java.util.Locale;

/** The kinds of pollution. */
public enum PollutionType {
    SOOT,
    POISON,
    HEAVYMETAL,
    FALLOUT;

    /** The translation key of the kind's name. */
    public String traitKey() {
        return "trait.pollution." + name().toLowerCase(Locale.ROOT);
    }
}
