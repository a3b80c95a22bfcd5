// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.LargeTurbineBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.fluid.trait.CoolableTrait;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The large steam turbine: the steam in tank 0 cools by its turbine step into tank 1, up to a
 * quarter of the input tank a tick, generating ops x heat x efficiency HE. Sync unit 0 is the tanks
 * and power.
 */
public class LargeTurbineBlockEntity extends SteamTurbineBlockEntity {
    public LargeTurbineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, new FluidTankNTM(NTMFluids.STEAM, 512_000), new FluidTankNTM(NTMFluids.SPENTSTEAM, 10_240_000));
    }

    public void tickServer() {
        CoolableTrait trait = NTMFluidProperties.getTrait(tanks[0].getTankType(), CoolableTrait.class);
        if (trait != null && trait.efficiency(CoolableTrait.Mode.TURBINE) > 0) {
            double eff = trait.efficiency(CoolableTrait.Mode.TURBINE);
            tanks[1].setTankType(trait.product());
            int inputOps = tanks[0].getFill() / trait.consumed();
            int outputOps = (tanks[1].getMaxFill() - tanks[1].getFill()) / trait.produced();
            int cap = (int) Math.ceil(tanks[0].getFill() / 4D / trait.consumed());
            int ops = Math.min(inputOps, Math.min(outputOps, cap));
            tanks[0].setFill(tanks[0].getFill() - ops * trait.consumed());
            tanks[1].setFill(tanks[1].getFill() + ops * trait.produced());
            power = Math.min(getMaxPower(), power + (long) (ops * trait.heat() * eff));
            if (ops > 0) markChanged();
        }
        syncUnitsChanged(1, 1L);
        networkPackNT(50);
    }

    public long getMaxPower() {
        return 100_000_000L;
    }
}
