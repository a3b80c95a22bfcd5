// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.thermal.FluidBoilerBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.thermal;

import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.api.tile.HeatHandler;
import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.HeatableTrait;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A boiler heated from below: it takes the heat of the heat source under it and boils the fluid in
 * tank 0 by the fluid's boiler step into tank 1. Sync unit 0 is the tanks and heat.
 */
public class FluidBoilerBlockEntity extends MachineBlockEntity implements FluidTankHandler {
    public final FluidTankNTM[] tanks = {new FluidTankNTM(NTMFluids.WATER, 16_000), new FluidTankNTM(NTMFluids.STEAM, 1_600_000)};
    public int heat;
    private final FluidTankNTM[] receiving = {tanks[0]};
    private final FluidTankNTM[] sending = {tanks[1]};

    public FluidBoilerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, 0);
        tanks[0].bindOwner(this);
        tanks[1].bindOwner(this);
    }

    public void tickServer() {
        if (level.getBlockEntity(worldPosition.below()) instanceof HeatHandler source) {
            int taken = Math.min(source.getHeatStored(), 100_000 - heat);
            if (taken > 0) {
                source.drainHeat(taken);
                heat += taken;
            }
        }
        HeatableTrait trait = NTMFluidProperties.getTrait(tanks[0].getTankType(), HeatableTrait.class);
        HeatableTrait.Step step = trait == null || trait.efficiency(HeatableTrait.Mode.BOILER) <= 0 ? null : trait.first();
        if (step != null && step.heat() > 0) {
            tanks[1].setTankType(step.product());
            int ops = Math.min(heat / step.heat(), Math.min(tanks[0].getFill() / step.consumed(),
                    (tanks[1].getMaxFill() - tanks[1].getFill()) / step.produced()));
            if (ops > 0) {
                heat -= ops * step.heat();
                tanks[0].setFill(tanks[0].getFill() - ops * step.consumed());
                tanks[1].setFill(tanks[1].getFill() + ops * step.produced());
                markChanged();
            }
        }
        syncUnitsChanged(1, 1L);
        networkPackNT(25);
    }

    public FluidTankNTM[] getReceivingTanks() {
        return receiving;
    }

    public FluidTankNTM[] getSendingTanks() {
        return sending;
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tanks[0].serialize(output.child("water"));
        tanks[1].serialize(output.child("steam"));
        output.putInt("heat", heat);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        input.child("water").ifPresent(tanks[0]::deserialize);
        input.child("steam").ifPresent(tanks[1]::deserialize);
        heat = input.getIntOr("heat", 0);
    }

    public long syncUnitMask() {
        return super.syncUnitMask() | 1L;
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tanks[0].packetSerialize(buf);
            tanks[1].packetSerialize(buf);
            buf.writeInt(heat);
        } else super.writeSyncUnit(unit, buf);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        if (unit == 0) {
            tanks[0].packetDeserialize(buf);
            tanks[1].packetDeserialize(buf);
            heat = buf.readInt();
        } else super.readSyncUnit(unit, buf);
    }
}
