// Stand-in for the host mod (com.hbm): com.hbm.inventory.container.CrateMenu, written from the addon's callers.
package com.hbm.inventory.container;

import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.inventory.ItemStackContainer;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * A storage crate's menu: the crate's slots in rows of nine, then the player inventory. The
 * container is opened with the menu and closed when the menu is.
 */
public class CrateMenu extends NtmContainerMenu {
    private final CrateType crateType;
    private final Container contents;
    private final @Nullable BlockEntity owner;

    public CrateMenu(@Nullable MenuType<?> type, int id, Inventory playerInv, CrateType crateType, Container contents) {
        this(type, id, playerInv, crateType, contents, null);
    }

    public CrateMenu(@Nullable MenuType<?> type, int id, Inventory playerInv, CrateType crateType, Container contents, @Nullable BlockEntity owner) {
        super(type, id, contents);
        this.crateType = crateType;
        this.contents = contents;
        this.owner = owner;
        contents.startOpen(playerInv.player);
        for (int slot = 0; slot < crateType.slots; slot++)
            addSlot(new Slot(contents, slot, 8 + slot % 9 * 18, 18 + slot / 9 * 18));
        addStandardInventorySlots(playerInv, 8, crateType.guiHeight - 82);
    }

    public CrateType getCrateType() {
        return crateType;
    }

    /** The crate's contents were written elsewhere: an item-backed container reads them again. */
    public void refreshItemContents(ItemStack stack) {
        if (contents instanceof ItemStackContainer items) items.refresh(stack);
    }

    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveUnsorted(player, index, crateType.slots);
    }

    public void removed(Player player) {
        super.removed(player);
        contents.stopOpen(player);
    }
}
