// Stand-in for NeoForge: net.neoforged.neoforge.event.EventHooks, written from the addon's callers.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;

public final class EventHooks {
    private EventHooks() {
    }

    /**
     * Builds a tab: its own generator first, then BuildCreativeModeTabContentsEvent on the mod buses,
     * and hands the result to the output with each stack's visibility.
     */
    public static void onCreativeModeTabBuildContents(CreativeModeTab tab, CreativeModeTab.DisplayItemsGenerator generator,
            CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
        List<ItemStack> parent = new ArrayList<>();
        List<ItemStack> search = new ArrayList<>();
        generator.accept(parameters, (stack, visibility) -> {
            if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) {
                parent.add(stack);
            }
            if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) {
                search.add(stack);
            }
        });
        ModLoader.postEvent(new BuildCreativeModeTabContentsEvent(BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow(), parent, search));
        // This stub matches stacks by object identity, whereas NeoForge matches them by item and
        // components. So equal but separate stacks in the two lists reach the output twice here,
        // once as PARENT_TAB_ONLY and once as SEARCH_TAB_ONLY.
        Set<ItemStack> inSearch = Collections.newSetFromMap(new IdentityHashMap<>());
        inSearch.addAll(search);
        Set<ItemStack> inParent = Collections.newSetFromMap(new IdentityHashMap<>());
        inParent.addAll(parent);
        for (ItemStack stack : parent) {
            output.accept(stack, inSearch.contains(stack) ? CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS : CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
        }
        for (ItemStack stack : search) {
            if (!inParent.contains(stack)) {
                output.accept(stack, CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY);
            }
        }
    }
}
