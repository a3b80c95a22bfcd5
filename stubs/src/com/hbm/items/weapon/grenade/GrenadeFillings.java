// Stand-in for the host mod (com.hbm): com.hbm.items.weapon.grenade.GrenadeFillings, written from the addon's callers.
package com.hbm.items.weapon.grenade;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The fillings universal grenades can take, in registration order. */
public final class GrenadeFillings {
    private static final Set<Filling> FILLINGS = new LinkedHashSet<>();

    private GrenadeFillings() {
    }

    /** A grenade filling (an enum constant of the host or an addon). */
    public interface Filling {
        String name();
    }

    public static void register(Filling filling) {
        FILLINGS.add(filling);
    }

    public static Set<Filling> all() {
        return Collections.unmodifiableSet(FILLINGS);
    }
}
