// Stand-in for the host mod (com.hbm): the part RBMKBoilerBlockEntity and RBMKHeaterBlockEntity of com.hbm.blockentity.machine.rbmk share, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.HeatableTrait;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A column whose heat takes its feed fluid one heating step on (boiler, heater). Sync unit 5 is the tanks. */
public abstract class RBMKBoilingColumnBlockEntity extends RBMKBaseBlockEntity {
    public final FluidTankNTM feed;
    public final FluidTankNTM steam;

    protected RBMKBoilingColumnBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
                                           Fluid feedType, int feedCapacity, Fluid steamType, int steamCapacity) {
        super(type, pos, state, 0);
        feed = new FluidTankNTM(feedType, feedCapacity);
        steam = new FluidTankNTM(steamType, steamCapacity);
        feed.bindOwner(this);
        steam.bindOwner(this);
    }

    public void tickServer() {
        int before = feed.getFill() + steam.getFill();
        HeatableTrait trait = NTMFluidProperties.getTrait(feed.getTankType(), HeatableTrait.class);
        HeatableTrait.Step step = trait == null ? null : trait.first();
        if (step != null && heat > 100D && step.heat() > 0) {
            int ops = Math.min(feed.getFill() / step.consumed(), (int) ((heat - 100D) * 50D / step.heat()));
            if (steam.getFill() == 0) steam.setTankType(step.product());
            ops = Math.min(ops, (steam.getMaxFill() - steam.getFill()) / Math.max(1, step.produced()));
            if (ops > 0) {
                feed.drain(ops * step.consumed(), true);
                steam.fill(steam.getFluid(), ops * step.produced(), true);
                heat -= ops * step.heat() / 50D;
            }
        }
        if (before != feed.getFill() + steam.getFill()) {
            markChanged();
            syncUnitsChanged(1, 1L << 5);
        }
        super.tickServer();
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        feed.serialize(output.child("feed"));
        steam.serialize(output.child("steam"));
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("feed").ifPresent(feed::deserialize);
        input.child("steam").ifPresent(steam::deserialize);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | (1L << 5);
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 5) {
            feed.packetSerialize(buf);
            steam.packetSerialize(buf);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 5) {
            feed.packetDeserialize(buf);
            steam.packetDeserialize(buf);
        } else super.readSyncUnit(unit, buf);
    }
}
