// Stand-in for the host mod (com.hbm): com.hbm.packet.SyncInventory, written from the addon's callers.
package com.hbm.packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Inventory slots of a block entity class that are synced under sync units. */
public final class SyncInventory {
    private static final Map<Class<?>, List<Slots>> SLOTS = new HashMap<>();

    private SyncInventory() {
    }

    /** The synced slots of a class: which slots, under which units, whether counts and components travel. */
    public record Slots(int[] slots, long units, boolean counts, boolean components) {
    }

    public static void slots(Class<?> owner, int[] slots, long units, boolean counts, boolean components) {
        SLOTS.computeIfAbsent(owner, unused -> new ArrayList<>()).add(new Slots(slots.clone(), units, counts, components));
    }

    /** The synced slots declared for the class and its superclasses. */
    public static List<Slots> of(Class<?> owner) {
        List<Slots> all = new ArrayList<>();
        for (Class<?> type = owner; type != null; type = type.getSuperclass())
            all.addAll(SLOTS.getOrDefault(type, List.of()));
        return all;
    }
}
