// Stand-in for the host mod (com.hbm): com.hbm.blockentity.MachineBlockEntity, written from the addon's callers.
package com.hbm.blockentity;

import com.hbm.api.fluidmk2.FluidFlushSender;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.SyncSource;
import com.hbm.util.ChunkUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The host's machine block entity: an inventory of the given size (a worldly container), the
 * server/client tick entry points, and the sync-unit bookkeeping. A subclass names its sync units
 * in {@link #syncUnitMask()} (bit i is unit i) and writes/reads each in
 * {@link #writeSyncUnit}/{@link #readSyncUnit}; marking units dirty and packing them is done here.
 */
public class MachineBlockEntity extends BlockEntity implements WorldlyContainer, Synced, BlockEntityTicks, GraphResident {
    public final NonNullList<ItemStack> inventory;
    private boolean dropsForgotten;

    private long dirtyUnits;
    private int dirtyPolicies = 3;
    private boolean watched = true;
    private boolean bound;

    public MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slotCount) {
        super(type, pos, state);
        this.inventory = NonNullList.withSize(slotCount, ItemStack.EMPTY);
    }

    // ----- ticking -----

    public void tickServer() {
    }

    public void tickClient() {
    }

    // ----- fluids -----

    /** The tanks this machine gives fluid from; none unless a fluid machine says otherwise. */
    public FluidTankNTM[] getSendingTanks() {
        return FluidFlushSender.NO_TANKS;
    }

    // ----- naming -----

    public Component getName() {
        return getDefaultName();
    }

    public Component getDisplayName() {
        return getName();
    }

    protected Component getDefaultName() {
        return Component.translatable("container.machine");
    }

    /** Whether the name travels with the sync data. */
    protected boolean syncName() {
        return false;
    }

    // ----- inventory -----

    public int getContainerSize() {
        return inventory.size();
    }

    public boolean isEmpty() {
        for (ItemStack stack : inventory) if (!stack.isEmpty()) return false;
        return true;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < inventory.size() ? inventory.get(slot) : ItemStack.EMPTY;
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = ContainerHelper.removeItem(inventory, slot, amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    public ItemStack removeItemNoUpdate(int slot) {
        return ContainerHelper.takeItem(inventory, slot);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= inventory.size()) return;
        inventory.set(slot, stack);
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    public boolean stillValid(Player player) {
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 64.0D;
    }

    public void clearContent() {
        inventory.clear();
    }

    public int[] getSlotsForFace(Direction side) {
        int[] slots = new int[inventory.size()];
        for (int i = 0; i < slots.length; i++) slots[i] = i;
        return slots;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return true;
    }

    public boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    /** Empties the inventory without dropping it (bulk world edits). */
    public void clearBulkInventory() {
        inventory.clear();
    }

    /** The next removal drops nothing (bulk world edits). */
    public void forgetBulkDrops() {
        dropsForgotten = true;
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (!dropsForgotten && level != null) Containers.dropContents(level, pos, this);
    }

    // ----- saving -----

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, inventory);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        inventory.clear();
        ContainerHelper.loadAllItems(input, inventory);
    }

    public void setRemoved() {
        super.setRemoved();
        if (level instanceof net.minecraft.server.level.ServerLevel server) TransitionWatch.of(server).gone(this, false);
        releaseSync();
    }

    // ----- sync units -----

    /** The units this machine syncs; bit i is unit i. */
    public long syncUnitMask() {
        return 0L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
    }

    public void markChanged() {
        ChunkUtil.markUnsaved(this);
    }

    public void syncChanged(int policies) {
        dirtyPolicies |= policies;
        if ((policies & 1) != 0) dirtyUnits |= syncUnitMask();
    }

    public void syncUnitsChanged(int policies, long units) {
        dirtyPolicies |= policies;
        if ((policies & 1) != 0) dirtyUnits |= units & syncUnitMask();
    }

    /** An element of a synced array field was replaced: its units are dirty. */
    public void syncArrayChanged(Object[] array, int index, int policies, long units) {
        syncUnitsChanged(policies, units);
    }

    public void markSyncEvent() {
        syncChanged(7);
    }

    public void bindSync(SyncSource owner, int policies) {
        throw new IllegalStateException("A block entity cannot be another snapshot's child");
    }

    public void unbindSync(SyncSource owner) {
        throw new IllegalStateException("A block entity cannot be another snapshot's child");
    }

    public boolean syncBound() {
        return bound;
    }

    public void syncWatching(boolean watching) {
        this.watched = watching;
    }

    /** Packs the dirty units for the players within range. */
    public void networkPackNT(int range) {
        // The range argument is ignored in this stub, unlike the host, where it bounds which
        // players receive the packet, so a range of 100 and the -1 from networkPackNTTracking
        // behave the same here.
        if (watched && (dirtyUnits != 0L || (dirtyPolicies & 1) != 0)) publish(false);
    }

    /** Packs the dirty units for the players tracking the chunk. */
    public void networkPackNTTracking() {
        networkPackNT(-1);
    }

    /** Packs every unit, dirty or not. */
    public void syncToTracking() {
        publish(true);
    }

    /** Encodes the units as the host's send does (so a faulty writeSyncUnit fails here); no client receives them. */
    private void publish(boolean full) {
        if (level == null || level.isClientSide()) return;
        long units = full ? syncUnitMask() : dirtyUnits & syncUnitMask();
        ByteBuf buf = Unpooled.buffer();
        try {
            buf.writeLong(units);
            for (int unit = 0; unit < 64; unit++) if ((units & (1L << unit)) != 0L) writeSyncUnit(unit, buf);
        } finally {
            buf.release();
        }
        bound = true;
        dirtyUnits = 0L;
        dirtyPolicies &= ~5;
    }

    public void releaseSync() {
        dirtyUnits = 0L;
        dirtyPolicies = 3;
        watched = true;
        bound = false;
    }
}
