// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.thermal.SteamCondenserBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.thermal;

import com.hbm.blockentity.machine.FluidConverterBlockEntity;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The condenser: spent steam in tank 0 condenses 1:1 into water in tank 1, up to 100 mB a tick. */
public class SteamCondenserBlockEntity extends FluidConverterBlockEntity {
    public SteamCondenserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state, new FluidTankNTM(NTMFluids.SPENTSTEAM, 100), "steam", new FluidTankNTM(NTMFluids.WATER, 100), "water");
    }

    public void tickServer() {
        int moved = Math.min(tanks[0].getFill(), tanks[1].getMaxFill() - tanks[1].getFill());
        if (moved > 0) {
            tanks[0].setFill(tanks[0].getFill() - moved);
            tanks[1].setFill(tanks[1].getFill() + moved);
            markChanged();
        }
        syncUnitsChanged(1, 1L);
        networkPackNT(25);
    }
}
