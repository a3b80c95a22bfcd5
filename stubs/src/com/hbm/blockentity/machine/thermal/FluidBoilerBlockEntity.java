// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.thermal.FluidBoilerBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.thermal;

import com.hbm.api.tile.HeatHandler;
import com.hbm.blockentity.machine.FluidConverterBlockEntity;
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
public class FluidBoilerBlockEntity extends FluidConverterBlockEntity {
    public int heat;

    public FluidBoilerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, new FluidTankNTM(NTMFluids.WATER, 16_000), "water", new FluidTankNTM(NTMFluids.STEAM, 1_600_000), "steam");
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

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("heat", heat);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        heat = input.getIntOr("heat", 0);
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        super.writeSyncUnit(unit, buf);
        if (unit == 0) buf.writeInt(heat);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        super.readSyncUnit(unit, buf);
        if (unit == 0) heat = buf.readInt();
    }
}
