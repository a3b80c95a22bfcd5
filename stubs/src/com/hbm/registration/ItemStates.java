// Stand-in for the host mod (com.hbm): com.hbm.registration.ItemStates, written from the addon's callers.
package com.hbm.registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** Data components that carry an item's visual state, declared with Reg.Handle.state. */
public final class ItemStates {
    private static final Map<Identifier, List<RegistryHandle<? extends DataComponentType<?>>>> STATES = new HashMap<>();

    private ItemStates() {
    }

    static void declare(Identifier item, RegistryHandle<? extends DataComponentType<?>>[] components) {
        STATES.computeIfAbsent(item, unused -> new ArrayList<>()).addAll(List.of(components));
    }

    /** The state components declared for the item, in declaration order; empty when none. */
    public static List<DataComponentType<?>> of(Item item) {
        List<RegistryHandle<? extends DataComponentType<?>>> declared = STATES.get(BuiltInRegistries.ITEM.getKey(item));
        if (declared == null) return List.of();
        List<DataComponentType<?>> types = new ArrayList<>();
        for (RegistryHandle<? extends DataComponentType<?>> handle : declared) types.add(handle.get());
        return types;
    }
}
