// Stand-in for the host mod (com.hbm): com.hbm.inventory.slot.SlotRecipeOutput, written from the addon's callers.
package com.hbm.inventory.slot;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A take-only slot holding a machine's crafted output; the player is the one who takes it. */
public class SlotRecipeOutput extends Slot {
    public SlotRecipeOutput(Player player, Container container, int index, int x, int y) {
        super(container, index, x, y);
    }

    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
