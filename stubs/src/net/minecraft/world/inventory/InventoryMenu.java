// Stand-in for Minecraft: net.minecraft.world.inventory.InventoryMenu, written from the addon's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The menu a player always has open: the 36 main inventory slots (hotbar last), window id 0. */
public class InventoryMenu extends AbstractContainerMenu {
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        // Only the 36 inventory slots are added; unlike Minecraft, there are no crafting, armour
        // or offhand slots.
        addStandardInventorySlots(inventory, 8, 84);
    }

    /** Moves main slots to the hotbar and back. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = getSlot(index);
        if (!slot.hasItem())
            return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        boolean moved = index < 27 ? moveItemStackTo(stack, 27, 36, false) : moveItemStackTo(stack, 0, 27, false);
        if (!moved)
            return ItemStack.EMPTY;
        slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == owner;
    }
}
