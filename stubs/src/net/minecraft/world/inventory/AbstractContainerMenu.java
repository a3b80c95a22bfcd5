// Stand-in for Minecraft: net.minecraft.world.inventory.AbstractContainerMenu, written from the addon's callers.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import com.cytavo.items.weapon.AMRifleMenuCarrier;
import com.cytavo.items.weapon.AMRifleState;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * A menu: slots over containers, int data slots, and the stack on the cursor (carried). Clicks
 * pick up, place, swap and shift-move stacks; {@link #broadcastChanges()} notes what changed
 * since the last call. The cytavo$ methods are replaced at run time by MixinAbstractContainerMenu.
 */
public abstract class AbstractContainerMenu implements AMRifleMenuCarrier {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final NonNullList<ItemStack> lastSlots = NonNullList.create();
    private final @Nullable MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null)
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    // --- slots and data ---

    /** Throws if the container has fewer slots than the menu needs. */
    protected static void checkContainerSize(Container container, int minSize) {
        if (container.getContainerSize() < minSize)
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    /** The 27 main slots of the inventory at (left, top), and the hotbar 58 pixels lower. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
        for (int column = 0; column < 9; column++)
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int index = 0; index < data.getCount(); index++)
            addDataSlot(DataSlot.forContainer(data, index));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Notes the slots and data that changed since the last call. */
    public void broadcastChanges() {
        // Unlike Minecraft, this stub sends nothing to a client; it only refreshes its own copy of
        // each changed slot and clears the data flags.
        for (int index = 0; index < slots.size(); index++) {
            ItemStack current = slots.get(index).getItem();
            if (!ItemStack.matches(lastSlots.get(index), current))
                lastSlots.set(index, current.copy());
        }
        for (DataSlot slot : dataSlots)
            slot.checkAndClearUpdateFlag();
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        // The state id is ignored here, unlike Minecraft, which stores it.
        getSlot(slot).set(stack);
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int index = 0; index < items.size(); index++)
            getSlot(index).set(items.get(index));
        this.carried = carried;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    // --- behaviour ---

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Hands the carried stack back to the player when the menu closes. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried, net.minecraft.util.Prediction.SERVER_ONLY);
            setCarried(ItemStack.EMPTY);
        }
    }

    /**
     * A click on a slot (-999 is outside the menu). PICKUP with button 0 takes or places the whole
     * stack, with button 1 half of it or one item; QUICK_MOVE shift-moves until nothing more moves.
     */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Only these two click kinds and buttons 0 and 1 are handled in this stub; Minecraft also
        // handles swap, clone, throw and drag clicks.
        if (input == ContainerInput.QUICK_MOVE) {
            if (slotId < 0 || slotId >= slots.size() || !slots.get(slotId).mayPickup(player))
                return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slots.get(slotId).getItem(), moved))
                moved = quickMoveStack(player, slotId);
            return;
        }
        if (input != ContainerInput.PICKUP || (button != 0 && button != 1))
            return;
        if (slotId == -999) {
            // The whole carried stack is dropped for both buttons, unlike Minecraft, where button
            // 1 drops a single item.
            if (!carried.isEmpty() && player.level() instanceof net.minecraft.server.level.ServerLevel server)
                player.spawnAtLocation(server, carried);
            setCarried(ItemStack.EMPTY);
            return;
        }
        if (slotId < 0 || slotId >= slots.size())
            return;
        Slot slot = slots.get(slotId);
        ItemStack present = slot.getItem();
        if (present.isEmpty()) {
            if (!carried.isEmpty())
                setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                setCarried(slot.safeTake(button == 0 ? present.getCount() : (present.getCount() + 1) / 2, player));
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(present, carried))
                    setCarried(slot.safeInsert(carried, button == 0 ? carried.getCount() : 1));
                else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack taken = present;
                    slot.setByPlayer(carried);
                    setCarried(taken);
                }
            }
        }
        slot.setChanged();
    }

    /**
     * Moves the stack into slots [from, to): first onto stacks of the same item and components,
     * then into empty slots that accept it; backwards when reverse. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int from, int to, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int index = reverse ? to - 1 : from; !stack.isEmpty() && (reverse ? index >= from : index < to); index += reverse ? -1 : 1) {
                Slot slot = slots.get(index);
                ItemStack present = slot.getItem();
                if (!present.isEmpty() && ItemStack.isSameItemSameComponents(stack, present)) {
                    int total = present.getCount() + stack.getCount();
                    int max = slot.getMaxStackSize(present);
                    if (total <= max) {
                        stack.setCount(0);
                        present.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (present.getCount() < max) {
                        stack.shrink(max - present.getCount());
                        present.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int index = reverse ? to - 1 : from; reverse ? index >= from : index < to; index += reverse ? -1 : 1) {
                Slot slot = slots.get(index);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    // --- addon interface, replaced by MixinAbstractContainerMenu ---

    @Override
    public boolean cytavo$amMenuChanged(int slot, ItemStack stack, AMRifleState state) {
        throw new UnsupportedOperationException("supplied by MixinAbstractContainerMenu");
    }

    @Override
    public void cytavo$amMenuClear(int slot) {
        throw new UnsupportedOperationException("supplied by MixinAbstractContainerMenu");
    }

    @Override
    public void cytavo$amMenuReset() {
        throw new UnsupportedOperationException("supplied by MixinAbstractContainerMenu");
    }
}
