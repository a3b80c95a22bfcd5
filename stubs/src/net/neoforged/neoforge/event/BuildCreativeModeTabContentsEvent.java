// Stand-in for NeoForge: net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent, written from the addon's callers.
package net.neoforged.neoforge.event;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/** Posted on the mod buses while a tab's contents are built; listeners add to the tab. */
public final class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> key;
    private final List<ItemStack> parent;
    private final List<ItemStack> search;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> key, List<ItemStack> parent, List<ItemStack> search) {
        this.key = key;
        this.parent = parent;
        this.search = search;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return key;
    }

    public void accept(ItemStack stack) {
        parent.add(stack);
        search.add(stack);
    }

    /** Adds the stack after the first stack of the same item and components, else at the end. */
    public void insertAfter(ItemStack existing, ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (visibility != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) {
            insertAfter(parent, existing, stack);
        }
        if (visibility != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY) {
            insertAfter(search, existing, stack);
        }
    }

    private static void insertAfter(List<ItemStack> list, ItemStack existing, ItemStack stack) {
        // When no stack matches, this stub appends the new one. NeoForge throws
        // IllegalStateException instead, and it also rejects a stack already in the tab, which
        // this stub allows.
        for (int i = 0; i < list.size(); i++) {
            if (ItemStack.isSameItemSameComponents(list.get(i), existing)) {
                list.add(i + 1, stack);
                return;
            }
        }
        list.add(stack);
    }
}
