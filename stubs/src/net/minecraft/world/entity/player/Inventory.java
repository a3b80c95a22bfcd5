// Stand-in for Minecraft: net.minecraft.world.entity.player.Inventory, written from the addon's callers.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A player's 36 main slots (0-8 the hotbar) followed by the equipment slots 36 feet, 37 legs,
 * 38 chest, 39 head, 40 off hand, 41 body and 42 saddle, which live in the player's equipment.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD,
            EquipmentSlot.OFFHAND, EquipmentSlot.BODY, EquipmentSlot.SADDLE
    };

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final EntityEquipment equipment;
    private int selected;

    public Inventory(Player player, EntityEquipment equipment) {
        this.player = player;
        this.equipment = equipment;
    }

    /**
     * Ticks every carried stack, as a player's tick does: the main slots (the selected one as the
     * main hand), then the equipment slots.
     */
    public void tick() {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, level, player, slot == selected ? EquipmentSlot.MAINHAND : null);
        }
        for (EquipmentSlot slot : EQUIPMENT_SLOTS) {
            ItemStack stack = equipment.get(slot);
            if (!stack.isEmpty()) stack.getItem().inventoryTick(stack, level, player, slot);
        }
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= 9)
            throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** Puts the stack in the selected hotbar slot and returns the stack that was there. */
    public ItemStack setSelectedItem(ItemStack stack) {
        return items.set(selected, stack);
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT_SLOTS.length;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items)
            if (!stack.isEmpty())
                return false;
        return equipment.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE)
            return items.get(slot);
        EquipmentSlot equipmentSlot = equipmentSlot(slot);
        return equipmentSlot == null ? ItemStack.EMPTY : equipment.get(equipmentSlot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
            return;
        }
        EquipmentSlot equipmentSlot = equipmentSlot(slot);
        if (equipmentSlot != null)
            player.setItemSlot(equipmentSlot, stack);
    }

    private static EquipmentSlot equipmentSlot(int slot) {
        int index = slot - INVENTORY_SIZE;
        return index >= 0 && index < EQUIPMENT_SLOTS.length ? EQUIPMENT_SLOTS[index] : null;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Fills stacks of the same item and components first, then empty main slots; the given stack
     * shrinks by what was taken. A player with infinite materials takes everything. True if
     * anything was taken.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty())
            return false;
        int before = stack.getCount();
        // Goes through the main slots in order; Minecraft first tries the selected slot and the
        // off hand when they hold the same item.
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            ItemStack present = items.get(slot);
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) {
                int room = getMaxStackSize(present) - present.getCount();
                int moved = Math.min(room, stack.getCount());
                if (moved > 0) {
                    present.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                int moved = Math.min(getMaxStackSize(stack), stack.getCount());
                items.set(slot, stack.split(moved));
            }
        }
        if (!stack.isEmpty() && player.hasInfiniteMaterials())
            stack.setCount(0);
        if (stack.getCount() < before) {
            setChanged();
            return true;
        }
        return false;
    }

    /** Adds the stack; what does not fit is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack, Prediction prediction) {
        add(stack);
        if (!stack.isEmpty() && player.level() instanceof net.minecraft.server.level.ServerLevel server)
            player.spawnAtLocation(server, stack.copyAndClear());
    }

    /**
     * Does nothing here; Minecraft's inventory counts each change.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive();
    }

    @Override
    public void clearContent() {
        items.clear();
        equipment.clear();
    }

    /** Saves the main slots; the equipment is saved with the player. */
    public void save(ValueOutput.ValueOutputList output) {
        for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                ValueOutput child = output.addChild();
                child.putInt("Slot", slot);
                child.store("item", ItemStack.CODEC, stack);
            }
        }
    }

    public void load(Iterable<ValueInput> input) {
        items.clear();
        for (ValueInput child : input) {
            int slot = child.getIntOr("Slot", -1);
            if (slot >= 0 && slot < INVENTORY_SIZE)
                items.set(slot, child.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
