// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.thermal.CompactTurbineBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.thermal;

import com.hbm.blockentity.machine.SteamTurbineBlockEntity;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.CoolableTrait;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The compact steam turbine: up to 6000 operations a tick of the steam in tank 0 cool by their
 * turbine step into tank 1, generating heat x efficiency HE each ({@link #generationTick}). Sync unit 0
 * is the tanks and power.
 */
public class CompactTurbineBlockEntity extends SteamTurbineBlockEntity {
    public CompactTurbineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, new FluidTankNTM(NTMFluids.STEAM, 64_000), new FluidTankNTM(NTMFluids.SPENTSTEAM, 128_000));
    }

    public void tickServer() {
        long generated = 0L;
        CoolableTrait trait = NTMFluidProperties.getTrait(tanks[0].getTankType(), CoolableTrait.class);
        double efficiency = trait == null ? 0 : trait.efficiency(CoolableTrait.Mode.TURBINE);
        if (efficiency > 0) {
            tanks[1].setTankType(trait.product());
            int ops = Math.min(6000, Math.min(tanks[0].getFill() / trait.consumed(),
                    (tanks[1].getMaxFill() - tanks[1].getFill()) / trait.produced()));
            if (ops > 0) {
                tanks[0].setFill(tanks[0].getFill() - ops * trait.consumed());
                tanks[1].setFill(tanks[1].getFill() + ops * trait.produced());
                generated = (long) (ops * trait.heat() * efficiency);
            }
        }
        generationTick(generated);
        syncUnitsChanged(1, 1L);
        networkPackNT(25);
    }

    /** Adds the tick's generation to the buffer. */
    protected void generationTick(long generated) {
        if (generated <= 0) return;
        power = Math.min(getMaxPower(), power + generated);
        markChanged();
    }

    public long getMaxPower() {
        return 1_000_000L;
    }
}
