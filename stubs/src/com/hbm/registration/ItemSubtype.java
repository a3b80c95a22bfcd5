// Stand-in for the host mod (com.hbm): com.hbm.registration.ItemSubtype, written from the addon's callers.
package com.hbm.registration;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** What tells the stacks of one item apart (creative listing, recipe viewers). */
public enum ItemSubtype {
    FLUID_CONTENT,
    BATTERY_CHARGE;

    private static final Map<Identifier, Set<ItemSubtype>> DECLARED = new HashMap<>();

    static void declare(Identifier item, ItemSubtype[] subtypes) {
        DECLARED.computeIfAbsent(item, unused -> EnumSet.noneOf(ItemSubtype.class)).addAll(Set.of(subtypes));
    }

    /** The subtypes declared for the item id; empty when none. */
    public static Set<ItemSubtype> of(Identifier item) {
        return DECLARED.getOrDefault(item, Set.of());
    }
}
