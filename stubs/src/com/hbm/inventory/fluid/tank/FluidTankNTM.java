// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.tank.FluidTankNTM, written from the addon's callers.
package com.hbm.inventory.fluid.tank;

import com.hbm.capability.FluidContainerRows;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.items.machine.FluidContainerItem;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.platform.Caps;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A machine's fluid tank: a declared fluid, a fill level in mB up to a maximum, and a pressure
 * level. The declared fluid is a kind ({@link #setTankType}: any form of that kind fits) or an
 * exact fluid ({@link #setTankTypeByIdentifier}: strict). While it holds fluid, the tank holds one
 * exact fluid ({@link #getFluid}).
 */
public class FluidTankNTM {
    private Fluid declared;
    private boolean strict;
    private Fluid fluid;
    private int fill;
    private int maxFill;
    private int pressure;
    private transient @Nullable BlockEntity owner;

    /** A tank with no declared fluid yet: its type is null until one is set. */
    public FluidTankNTM(int maxFill) {
        this(null, maxFill);
    }

    public FluidTankNTM(Fluid type, int maxFill) {
        this.declared = type;
        this.fluid = type;
        this.maxFill = maxFill;
    }

    /** The block entity whose tank this is; told when the declared fluid changes. */
    public void bindOwner(BlockEntity owner) {
        this.owner = owner;
    }

    public FluidTankNTM withPressure(int pressure) {
        this.pressure = pressure;
        return this;
    }

    public int getPressure() {
        return pressure;
    }

    public int getFill() {
        return fill;
    }

    public void setFill(int fill) {
        this.fill = fill;
        if (fill <= 0) this.fluid = declared;
    }

    public int getMaxFill() {
        return maxFill;
    }

    /** The kind of fluid the tank is for. */
    public Fluid getTankType() {
        return NTMFluidProperties.kindOf(getFluid());
    }

    /** The exact fluid held, or the declared fluid while empty. */
    public Fluid getFluid() {
        return fill > 0 ? fluid : declared;
    }

    public Fluid getDeclaredFluid() {
        return declared;
    }

    public boolean isStrict() {
        return strict;
    }

    /** Declares a fluid kind; held fluid of another kind is voided. */
    public void setTankType(Fluid type) {
        if (type == null) type = Fluids.EMPTY;
        if (fill > 0 && NTMFluidProperties.kindOf(fluid) != NTMFluidProperties.kindOf(type)) fill = 0;
        declared = type;
        strict = false;
        if (fill <= 0) fluid = type;
    }

    /** Declares one exact fluid; any other held fluid is voided. */
    public void setTankTypeByIdentifier(Fluid type) {
        if (type == null) type = Fluids.EMPTY;
        if (fill > 0 && fluid != type) fill = 0;
        declared = type;
        strict = true;
        if (fill <= 0) fluid = type;
    }

    public void changeTankSize(int size) {
        maxFill = size;
        if (fill > size) fill = size;
    }

    /** Whether the fluid belongs in this tank at all, whatever is held. */
    public boolean joins(Fluid type) {
        if (type == null || type == Fluids.EMPTY || declared == Fluids.EMPTY) return false;
        return strict ? type == declared : NTMFluidProperties.kindOf(type) == NTMFluidProperties.kindOf(declared);
    }

    /** Whether the fluid could be filled in now. */
    public boolean accepts(Fluid type) {
        return joins(type) && (fill <= 0 || fluid == type);
    }

    /** Whether the fluid could be drained from here now. */
    public boolean provides(Fluid type) {
        return fill > 0 ? fluid == type : joins(type);
    }

    /** Fills up to {@code amount} mB of the fluid; returns how much fit. */
    public int fill(Fluid type, int amount, boolean doFill) {
        if (amount <= 0 || !accepts(type)) return 0;
        int moved = Math.min(amount, maxFill - fill);
        if (moved <= 0) return 0;
        if (doFill) {
            if (fill <= 0) fluid = type;
            fill += moved;
        }
        return moved;
    }

    /** Drains up to {@code amount} mB; returns how much came out. */
    public int drain(int amount, boolean doDrain) {
        int moved = Math.max(0, Math.min(amount, fill));
        if (doDrain && moved > 0) setFill(fill - moved);
        return moved;
    }

    /** The mB of a fluid this tank takes that the container item holds (0 for anything else). */
    public long containerContent(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof FluidContainerItem container)) return 0L;
        FluidStackNTM content = container.getContent(stack);
        if (content == null || content.amount() <= 0 || content.pressure() != pressure || !accepts(content.type())) return 0L;
        return content.amount();
    }

    /** Empties a filled container from slot {@code in} into the tank, putting the empty one in {@code out}. */
    public boolean loadTank(int in, int out, NonNullList<ItemStack> slots) {
        ItemStack stack = slots.get(in);
        if (stack.isEmpty() || !(stack.getItem() instanceof FluidContainerItem container)) return false;
        FluidStackNTM content = container.getContent(stack);
        if (content == null || content.amount() <= 0 || content.pressure() != pressure) return false;
        if (fill(content.type(), content.amount(), false) != content.amount()) return false;
        ItemStack empty = container.emptyContainer(stack.copyWithCount(1));
        if (!fits(slots, out, empty)) return false;
        fill(content.type(), content.amount(), true);
        stack.shrink(1);
        put(slots, out, empty);
        return true;
    }

    /** Fills an empty container from slot {@code in} out of the tank, putting the full one in {@code out}. */
    public boolean unloadTank(int in, int out, NonNullList<ItemStack> slots) {
        ItemStack stack = slots.get(in);
        if (stack.isEmpty() || fill <= 0) return false;
        Fluid held = getFluid();
        int amount = FluidContainerRows.fillAmount(stack, held);
        if (amount <= 0) {
            if (!slots.get(out).isEmpty()) return false;
            int moved = fillContainer(stack);
            if (moved <= 0) return false;
            slots.set(out, stack.copy());
            slots.set(in, ItemStack.EMPTY);
            return true;
        }
        if (fill < amount) return false;
        ItemStack full = FluidContainerRows.filled(stack.copyWithCount(1), held);
        if (!fits(slots, out, full)) return false;
        drain(amount, true);
        stack.shrink(1);
        put(slots, out, full);
        return true;
    }

    /**
     * Fills a container exposing a fluid store: the first form of the held fluid's kind that the
     * store takes is inserted. Returns the mB moved.
     */
    private int fillContainer(ItemStack stack) {
        Storage<FluidVariant> container = Caps.findFluidStore(stack);
        if (container == null) return 0;
        Fluid canonical = getFluid();
        long capacity = 0L;
        Fluid selected = null;
        for (Fluid form : NTMFluidProperties.equivalents(canonical)) {
            long accepted = Caps.insertable(container, form);
            capacity = accepted;
            if (accepted > 0L) {
                selected = form;
                break;
            }
        }
        if (selected == null || capacity <= 0L) return 0;
        int moved = (int) Math.min(fill, capacity);
        try (Transaction transaction = Transaction.openOuter()) {
            long inserted = container.insert(FluidVariant.of(selected), moved * DROPLETS_PER_MB, transaction);
            moved = (int) (inserted / DROPLETS_PER_MB);
            transaction.commit();
        }
        drain(moved, true);
        return moved;
    }

    private static final long DROPLETS_PER_MB = 81L;

    private static boolean fits(NonNullList<ItemStack> slots, int index, ItemStack result) {
        ItemStack present = slots.get(index);
        return present.isEmpty() || ItemStack.isSameItemSameComponents(present, result)
                && present.getCount() + result.getCount() <= present.getMaxStackSize();
    }

    private static void put(NonNullList<ItemStack> slots, int index, ItemStack result) {
        ItemStack present = slots.get(index);
        if (present.isEmpty()) slots.set(index, result);
        else present.grow(result.getCount());
    }

    public void serialize(ValueOutput output) {
        // A tank with no declared fluid writes none, so it reads back with none.
        if (declared != null) output.putString("type", BuiltInRegistries.FLUID.getKey(declared).toString());
        if (getFluid() != null) output.putString("fluid", BuiltInRegistries.FLUID.getKey(getFluid()).toString());
        output.putBoolean("strict", strict);
        output.putInt("fill", fill);
        output.putInt("max", maxFill);
        output.putInt("pressure", pressure);
    }

    public void deserialize(ValueInput input) {
        declared = fluid(input.getStringOr("type", ""), declared);
        fluid = fluid(input.getStringOr("fluid", ""), declared);
        strict = input.getBooleanOr("strict", false);
        fill = input.getIntOr("fill", 0);
        maxFill = input.getIntOr("max", maxFill);
        pressure = input.getIntOr("pressure", 0);
    }

    private static Fluid fluid(String id, Fluid fallback) {
        return id.isEmpty() ? fallback : BuiltInRegistries.FLUID.getOptional(Identifier.parse(id)).orElse(fallback);
    }

    public void packetSerialize(ByteBuf buf) {
        buf.writeInt(BuiltInRegistries.FLUID.getId(declared));
        buf.writeInt(BuiltInRegistries.FLUID.getId(getFluid()));
        buf.writeBoolean(strict);
        buf.writeInt(fill);
        buf.writeInt(maxFill);
        buf.writeInt(pressure);
    }

    public void packetDeserialize(ByteBuf buf) {
        declared = BuiltInRegistries.FLUID.byId(buf.readInt());
        fluid = BuiltInRegistries.FLUID.byId(buf.readInt());
        strict = buf.readBoolean();
        fill = buf.readInt();
        maxFill = buf.readInt();
        pressure = buf.readInt();
    }
}
