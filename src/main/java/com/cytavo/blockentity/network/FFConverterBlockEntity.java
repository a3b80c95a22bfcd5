/*
 * Bridges an NTM tank and an FF tagged tank of the same selected fluid. On each server tick with a
 * fluid selected, it first offers the tagged tank's contents to FFNetwork at the neighbour it
 * faces, then moves whatever fits from the NTM tank into the tagged tank. Changing the selected
 * type empties the tagged tank and retypes the NTM tank. Both tanks are saved, checked on load
 * against the selected type, and sent together as sync unit 1.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.interfaces.LookOverlay;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.SyncBindings;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.network.FFUtilityBlock;
import com.cytavo.capability.NativeFluidEndpoint;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import io.netty.buffer.ByteBuf;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * The FF–NTM bridge. Its native axis carries FF fluid; the NTM side fills {@link #ordinary}.
 * The FF half is {@link #tagged}, an identifier-bearing tank that is refilled from the
 * NTM tank each tick and pushed out through the facing side.
 */
public final class FFConverterBlockEntity extends FFUtilityBlockEntity
        implements FluidTankHandler, NativeFluidEndpoint, FFProvider {

    /**
     * Every change reported by this tank flags sync unit 1, the unit that writes both tanks.
     */
    public final TaggedFluidTank tagged = new TaggedFluidTank(10_000, () -> changed(1));
    public final FluidTankNTM ordinary = new FluidTankNTM(10_000);
    /**
     * Only the NTM tank is listed, and the same array is returned for receiving and sending, so
     * NTM code sees one tank used both ways and never the tagged one.
     */
    private final FluidTankNTM[] tanks = {ordinary};

    static {
        SyncBindings.field(FFConverterBlockEntity.class, "ordinary", 3, 2L);
    }

    public FFConverterBlockEntity(BlockPos pos, BlockState state) {
        super(CursedBlockEntities.FF_CONVERTER.get(), pos, state);
        // The NTM tank is linked to this entity explicitly; the tagged tank reports changes
        // through its callback instead.
        ordinary.bindOwner(this);
    }

    public int tankCount() { return tanks.length; }
    public FluidTankNTM tank(int index) { return tanks[index]; }
    public FluidTankNTM[] getReceivingTanks() { return tanks; }
    @Override public FluidTankNTM[] getSendingTanks() { return tanks; }

    /**
     * Tagged contents are discarded rather than converted, which keeps the type check in
     * loadAdditional from failing on the tagged tank after a switch.
     */
    @Override protected void onTypeChanged() {
        tagged.replace(TaggedFluidStack.EMPTY);
        ordinary.setTankTypeByIdentifier(fluidType());
        changed(1);
    }

    // ---------- native face (FFProvider + FFContracts.PROVIDER) ----------

    @Override
    public @Nullable Storage<FluidVariant> nativeFluidStore(BlockPos pos, BlockState state, @Nullable Direction side) {
        // Off-axis sides get null, so native storage appears on the same sides that canConnectFF
        // accepts.
        return FFUtilityBlock.nativeAxis(state, side) ? EMPTY_NATIVE : null;
    }

    @Override
    public boolean canConnectFF(@Nullable Direction side) {
        return FFUtilityBlock.nativeAxis(getBlockState(), side);
    }

    @Override
    public @Nullable TaggedFluidTank sending(Fluid fluid) {
        // Any other fluid gets null, so the network sees no supply of it from this block.
        return fluid == fluidType() ? tagged : null;
    }

    // ---------- per-tick ----------

    public void tickServer() {
        // With no type selected no fluid moves, but sync packing below still runs.
        if (fluidType() != Fluids.EMPTY) {
            // Providing happens before the refill, so fluid taken from the NTM tank this tick
            // leaves through the facing side only on the next tick.
            FFNetwork.provide((ServerLevel) level, this, tagged, worldPosition.relative(facing()), facing());
            if (ordinary.getFill() > 0) {
                // If the tagged tank holds 8,500 of 10,000 and 3,000 is offered, 1,500 is accepted
                // and the NTM tank keeps the other 1,500.
                int accepted = tagged.fill(new TaggedFluidStack(ordinary.getFluid(), ordinary.getFill()), true);
                if (accepted > 0) {
                    // Only the accepted amount is removed, so fluid the tagged tank refuses stays
                    // in the NTM tank.
                    ordinary.setFill(ordinary.getFill() - accepted);
                    changed(1);
                }
            }
        }
        this.networkPackNTTracking();
    }

    // ---------- presentation ----------

    @Override public void addLookInfo(LookOverlay info) {
        info.row(Component.translatable("tile.ff_converter.ntmf", FFUtilityBlock.amount(ordinary.getFill())), 0xAAAAAA);
        info.row(Component.translatable("tile.ff_converter.ff", FFUtilityBlock.amount(tagged.contents().amount())), 0xAAAAAA);
    }

    // ---------- persistence ----------

    @Override protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        tagged.save(out.child("tagged"));
        ordinary.serialize(out.child("ordinary"));
    }
    @Override protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        in.child("tagged").ifPresent(tagged::load);
        in.child("ordinary").ifPresent(ordinary::deserialize);
        // Because && binds tighter than ||, the check fails when either a non-empty tank holds
        // another fluid; empty tanks pass whatever their type.
        if (!tagged.contents().isEmpty() && tagged.contents().fluid() != fluidType()
                || ordinary.getFill() > 0 && ordinary.getFluid() != fluidType())
            throw new IllegalArgumentException("FF converter contents differ from its selected identifier");
    }

    // ---------- sync: unit 1 carries both tanks ----------

    @Override public long syncUnitMask() { return super.syncUnitMask() | (1L << 1); }

    /**
     * Tagged is written before ordinary; readSyncUnit must read in that same order. The raw buffer
     * is wrapped with the level's registry access, so the level must be set.
     */
    @Override public void writeSyncUnit(int unit, ByteBuf out) {
        if (unit == 1) {
            tagged.writeSync(new RegistryFriendlyByteBuf(out, level.registryAccess()));
            ordinary.packetSerialize(out);
        } else super.writeSyncUnit(unit, out);
    }

    @Override public void readSyncUnit(int unit, ByteBuf in) {
        if (unit == 1) {
            tagged.readSync(new RegistryFriendlyByteBuf(in, level.registryAccess()));
            ordinary.packetDeserialize(in);
        } else super.readSyncUnit(unit, in);
    }
}
