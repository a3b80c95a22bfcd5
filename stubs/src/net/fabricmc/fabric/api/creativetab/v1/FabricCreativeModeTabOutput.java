// Stand-in for Fabric API: net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput, written from the addon's callers.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.List;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** A tab's display and search lists while the tab's events edit them. */
public final class FabricCreativeModeTabOutput {
    private final List<ItemStack> display;
    private final List<ItemStack> search;

    public FabricCreativeModeTabOutput(CreativeModeTab.ItemDisplayParameters parameters, List<ItemStack> display, List<ItemStack> search) {
        this.display = display;
        this.search = search;
    }

    /** Adds the stack at the end of both lists. */
    public void accept(ItemStack stack) {
        display.add(stack);
        search.add(stack);
    }

    /** Adds the stack after the first stack of the same item and components, else at the end. */
    public void insertAfter(ItemStack anchor, ItemStack stack) {
        insertAfter(display, anchor, stack);
        insertAfter(search, anchor, stack);
    }

    private static void insertAfter(List<ItemStack> list, ItemStack anchor, ItemStack stack) {
        for (int i = 0; i < list.size(); i++) {
            if (ItemStack.isSameItemSameComponents(list.get(i), anchor)) {
                list.add(i + 1, stack);
                return;
            }
        }
        list.add(stack);
    }
}
