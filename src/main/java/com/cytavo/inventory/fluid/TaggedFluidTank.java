/*
 * Holds one tagged fluid stack up to a capacity, with an optional single-fluid filter and switches
 * that block filling or draining. fill and drain work out their result first and change state only
 * when execute is true, so passing false simulates the call. Changes made through replace and
 * setCapacity run the markChanged callback, while the sync and load paths validate the incoming
 * capacity and contents and then assign the fields directly without running it. EXACT mode merges
 * only stacks with the same fluid and data; LFTR mode also merges stacks that LftrFluidData
 * reports as compatible and mixes them on fill.
 */
package com.cytavo.inventory.fluid;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class TaggedFluidTank {
    public enum FillMode { EXACT, LFTR }
    private final FillMode fillMode;

    /**
     * Not final because setCapacity and every load path can change it; it is kept non-negative and
     * never below the stored amount.
     */
    private int capacity;
    /**
     * Null lets any fluid in; otherwise accepts compares fluids by identity.
     */
    @Nullable private final Fluid acceptedFluid;
    /**
     * Runs after each effective change made through replace or setCapacity, but not after sync or
     * load.
     */
    private final Runnable markChanged;
    private TaggedFluidStack contents = TaggedFluidStack.EMPTY;
    private boolean canFill = true;
    private boolean canDrain = true;

    public TaggedFluidTank(int capacity, Runnable markChanged) {
        this(capacity, null, markChanged, FillMode.EXACT);
    }

    public TaggedFluidTank(int capacity, Runnable markChanged, FillMode mode) {
        this(capacity, null, markChanged, mode);
    }

    public TaggedFluidTank(int capacity, @Nullable Fluid acceptedFluid, Runnable markChanged) {
        this(capacity, acceptedFluid, markChanged, FillMode.EXACT);
    }

    /**
     * Only a negative capacity is rejected; no contents check is needed because a new tank starts
     * EMPTY.
     */
    private TaggedFluidTank(int capacity, @Nullable Fluid acceptedFluid, Runnable markChanged, FillMode mode) {
        this.fillMode = mode;
        if (capacity < 0) throw new IllegalArgumentException("Negative tagged-fluid capacity " + capacity);
        this.capacity = capacity;
        this.acceptedFluid = acceptedFluid;
        this.markChanged = markChanged;
    }

    public int capacity() { return capacity; }
    public TaggedFluidStack contents() { return contents; }
    public boolean canFill() { return canFill; }
    public boolean canDrain() { return canDrain; }
    public void setCanFill(boolean canFill) { this.canFill = canFill; }
    public void setCanDrain(boolean canDrain) { this.canDrain = canDrain; }
    public boolean accepts(Fluid fluid) { return acceptedFluid == null || acceptedFluid == fluid; }

    /**
     * Returns how much of offered fits on top of current, without changing anything. It is zero
     * when filling is switched off, the offer is empty, the filter refuses it, or current holds
     * different fluid or data that the mode cannot merge. Example: with capacity 1000, current at
     * 400 and an offer of 800 of the same fluid and data, the result is min(600, 800) = 600.
     */
    int insertable(TaggedFluidStack current, TaggedFluidStack offered) {
        if (!canFill || offered.isEmpty() || !accepts(offered.fluid()))
            return 0;
        if (!current.isEmpty() && !current.sameFluidAndData(offered)) {
            if (fillMode != FillMode.LFTR || !LftrFluidData.compatible(current, offered))
                return 0;
        }
        return Math.min(capacity - current.amount(), offered.amount());
    }

    /**
     * Builds the stack that results from adding accepted. An empty tank or EXACT mode takes the
     * offered fluid and data with amount current + accepted, so 400 + 600 gives 1000; LFTR mode
     * with existing contents leaves the mix to LftrFluidData.
     */
    TaggedFluidStack inserted(TaggedFluidStack current, TaggedFluidStack offered, int accepted) {
        if (fillMode == FillMode.LFTR && !current.isEmpty())
            return LftrFluidData.mixForFill(current, offered, accepted);
        return offered.withAmount(current.amount() + accepted);
    }

    public int fill(TaggedFluidStack resource, boolean execute) {
        int accepted = insertable(contents, resource);
        // A simulated or zero result leaves contents untouched and does not run markChanged.
        if (execute && accepted > 0) {
            replace(inserted(contents, resource, accepted));
        }
        return accepted;
    }

    public TaggedFluidStack drain(int maximum, boolean execute) {
        // The drain is clamped to what is stored: with 250 mB inside and a maximum of 1000, the
        // drained stack holds 250 and the replacement gets amount 0.
        if (!canDrain || maximum <= 0 || contents.isEmpty()) return TaggedFluidStack.EMPTY;
        TaggedFluidStack drained = contents.withAmount(Math.min(maximum, contents.amount()));

        if (execute){
            replace(contents.withAmount(contents.amount() - drained.amount()));
        }
        return drained;
    }

    public TaggedFluidStack drain(TaggedFluidStack requested, boolean execute) {
        // Drains only when the request matches the stored fluid and data; the requested amount
        // then acts as the maximum.
        if (!contents.sameFluidAndData(requested)) return TaggedFluidStack.EMPTY;
        return drain(requested.amount(), execute);
    }

    public void setCapacity(int capacity) {
        // Refusing a capacity below the stored amount keeps contents within capacity; setting the
        // same value does not run markChanged.
        if (capacity < contents.amount() || capacity < 0)
            throw new IllegalArgumentException("Capacity " + capacity + " cannot hold " + contents.amount() + " mB");
        if (this.capacity != capacity) {
            this.capacity = capacity;
            markChanged.run();
        }
    }

    /**
     * fill and drain also commit through here. Validation runs first, so a rejected stack leaves
     * the tank as it was, and markChanged runs only when equals reports a difference.
     */
    public void replace(TaggedFluidStack replacement) {
        validate(replacement, capacity);
        if (!contents.equals(replacement)) {
            this.contents = replacement;
            markChanged.run();
        }
    }

    /**
     * An empty stack skips the filter check, so EMPTY passes whatever the filter is.
     */
    private void validate(TaggedFluidStack stack, int capacity) {
        if (stack.amount() > capacity || !stack.isEmpty() && !accepts(stack.fluid()))
            throw new IllegalArgumentException("Tagged-fluid contents violate capacity or fluid filter");
    }

    /**
     * Writes capacity as a VarInt and then the contents; readSync must read them in this same
     * order.
     */
    public void writeSync(RegistryFriendlyByteBuf output) {
        output.writeVarInt(capacity);
        TaggedFluidStack.STREAM_CODEC.encode(output, contents);
    }

    public void readSync(RegistryFriendlyByteBuf input) {
        // Both values are read before any check, so the buffer is consumed in full, and the fields
        // change only after validation passes.
        int restoredCapacity = input.readVarInt();
        TaggedFluidStack restored = TaggedFluidStack.STREAM_CODEC.decode(input);
        if (restoredCapacity < 0)
            throw new IllegalArgumentException("Negative tagged-fluid capacity " + restoredCapacity);
        validate(restored, restoredCapacity);
        capacity = restoredCapacity;
        contents = restored;
    }

    public void save(ValueOutput output) {
        output.putInt("capacity", capacity);
        output.store("contents", TaggedFluidStack.CODEC, contents);
    }

    public void load(ValueInput input) {
        // A missing capacity keeps the current one, and missing contents become EMPTY.
        int restoredCapacity = input.getIntOr("capacity", capacity);
        TaggedFluidStack restored = input.read("contents", TaggedFluidStack.CODEC).orElse(TaggedFluidStack.EMPTY);
        if (restoredCapacity < 0)
            throw new IllegalArgumentException("Negative tagged-fluid capacity " + restoredCapacity);
        validate(restored, restoredCapacity);
        capacity = restoredCapacity;
        contents = restored;
    }

    /**
     * Encodes the contents without a registry lookup; TaggedFluidTanks.save uses this form.
     */
    public CompoundTag save() {
        return saveContents(contents.save());
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        return saveContents(contents.save(registries));
    }

    private CompoundTag saveContents(CompoundTag encoded) {
        CompoundTag saved = new CompoundTag();
        saved.putInt("capacity", capacity);
        saved.put("contents", encoded);
        return saved;
    }

    public void load(CompoundTag saved) {
        // The contents compound is required, and orElseThrow fails on a missing one before
        // anything changes.
        loadContents(saved, TaggedFluidStack.load(saved.getCompound("contents").orElseThrow()));
    }

    public void load(CompoundTag saved, HolderLookup.Provider registries) {
        loadContents(saved, TaggedFluidStack.load(saved.getCompound("contents").orElseThrow(), registries));
    }

    private void loadContents(CompoundTag saved, TaggedFluidStack restored) {
        // Capacity is read and checked after the contents are decoded, and both fields are set
        // only once validation passes.
        int restoredCapacity = saved.getInt("capacity").orElseThrow();
        if (restoredCapacity < 0) throw new IllegalArgumentException("Negative tagged-fluid capacity " + restoredCapacity);
        validate(restored, restoredCapacity);
        capacity = restoredCapacity;
        contents = restored;
    }
}
