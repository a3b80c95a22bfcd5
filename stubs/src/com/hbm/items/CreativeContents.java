// Stand-in for the host mod (com.hbm): com.hbm.items.CreativeContents, written from the addon's callers.
package com.hbm.items;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The host's creative tabs: each tab lists its stacks in order; addons insert stacks before or after an
 * anchor item of a tab. An inserted stack may be an anchor itself.
 */
public final class CreativeContents {
    private static final Map<Tab, List<Supplier<ItemStack>>> LISTED = new EnumMap<>(Tab.class);
    private static final Map<Tab, Map<Identifier, List<Supplier<ItemStack>>>> AFTER = new EnumMap<>(Tab.class);
    private static final Map<Tab, Map<Identifier, List<Supplier<ItemStack>>>> BEFORE = new EnumMap<>(Tab.class);

    private CreativeContents() {
    }

    public enum Tab {
        BLOCKS,
        MACHINES,
        PARTS,
        CONTROL,
        TEMPLATES,
        CONSUMABLES,
        WEAPONS,
        MISSILES,
        NUKES
    }

    /** Lists a stack at the end of the tab (the host's own items). */
    public static void list(Tab tab, Supplier<ItemStack> stack) {
        LISTED.computeIfAbsent(tab, unused -> new ArrayList<>()).add(stack);
    }

    /** Shows the stack right after the anchor item in the tab (several after one anchor: in this order). */
    public static void insertAfter(Tab tab, Identifier anchor, Supplier<ItemStack> stack) {
        AFTER.computeIfAbsent(tab, unused -> new LinkedHashMap<>()).computeIfAbsent(anchor, unused -> new ArrayList<>()).add(stack);
    }

    /** Shows the stack right before the anchor item in the tab. */
    public static void insertBefore(Tab tab, Identifier anchor, Supplier<ItemStack> stack) {
        BEFORE.computeIfAbsent(tab, unused -> new LinkedHashMap<>()).computeIfAbsent(anchor, unused -> new ArrayList<>()).add(stack);
    }

    /** Hands the tab's stacks, with the insertions, to the output in display order. */
    public static void accept(Tab tab, Consumer<ItemStack> out) {
        Map<Identifier, List<Supplier<ItemStack>>> inserted = AFTER.getOrDefault(tab, Map.of());
        Map<Identifier, List<Supplier<ItemStack>>> before = BEFORE.getOrDefault(tab, Map.of());
        if (inserted.isEmpty() && before.isEmpty()) {
            listing(tab, out);
            return;
        }
        Set<Identifier> placed = new HashSet<>();
        listing(tab, stack -> {
            List<Supplier<ItemStack>> ahead = before.get(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            if (ahead != null) for (Supplier<ItemStack> entry : ahead) out.accept(entry.get());
            emitInserted(stack, inserted, placed, out);
        });
    }

    private static void listing(Tab tab, Consumer<ItemStack> out) {
        for (Supplier<ItemStack> stack : LISTED.getOrDefault(tab, List.of())) out.accept(stack.get());
    }

    /** The stack, then (once per anchor) what is inserted after it, each in turn with its own insertions. */
    private static void emitInserted(ItemStack primary, Map<Identifier, List<Supplier<ItemStack>>> plugins,
                                     Set<Identifier> backing, Consumer<ItemStack> out) {
        out.accept(primary);
        Identifier id = BuiltInRegistries.ITEM.getKey(primary.getItem());
        List<Supplier<ItemStack>> after = plugins.get(id);
        if (after == null || !backing.add(id)) return;
        for (Supplier<ItemStack> entry : after) emitInserted(entry.get(), plugins, backing, out);
    }
}
