// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.thermal.CoolingHeatBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.thermal;

import com.hbm.api.tile.HeatHandler;
import com.hbm.blockentity.machine.FluidConverterBlockEntity;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.CoolableTrait;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The heat exchanging heater: hot fluid in tank 0 cools by its heat-exchanger step into tank 1, the
 * released heat is stored for the machine above to drain. Sync unit 0 is the tanks and heat.
 */
public class CoolingHeatBlockEntity extends FluidConverterBlockEntity implements HeatHandler {
    public int heatEnergy;

    public CoolingHeatBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, new FluidTankNTM(NTMFluids.COOLANT_HOT, 24_000), "hot", new FluidTankNTM(NTMFluids.COOLANT, 24_000), "cold");
    }

    public void tickServer() {
        CoolableTrait trait = NTMFluidProperties.getTrait(tanks[0].getTankType(), CoolableTrait.class);
        double efficiency = trait == null ? 0 : trait.efficiency(CoolableTrait.Mode.HEATEXCHANGER);
        if (efficiency > 0) {
            tanks[1].setTankType(trait.product());
            int ops = Math.min(tanks[0].getFill() / trait.consumed(), (tanks[1].getMaxFill() - tanks[1].getFill()) / trait.produced());
            if (ops > 0) {
                tanks[0].setFill(tanks[0].getFill() - ops * trait.consumed());
                tanks[1].setFill(tanks[1].getFill() + ops * trait.produced());
                heatEnergy += (int) (ops * trait.heat() * efficiency);
                markChanged();
            }
        }
        heatEnergy = (int) (heatEnergy * 0.999);
        syncUnitsChanged(1, 1L);
        networkPackNT(25);
    }

    public int getHeatStored() {
        return heatEnergy;
    }

    public void drainHeat(int heat) {
        heatEnergy = Math.max(0, heatEnergy - heat);
    }

    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("heatEnergy", heatEnergy);
    }

    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        heatEnergy = input.getIntOr("heatEnergy", 0);
    }

    public void writeSyncUnit(int unit, ByteBuf buf) {
        super.writeSyncUnit(unit, buf);
        if (unit == 0) buf.writeInt(heatEnergy);
    }

    public void readSyncUnit(int unit, ByteBuf buf) {
        super.readSyncUnit(unit, buf);
        if (unit == 0) heatEnergy = buf.readInt();
    }
}
