// Stand-in for the host mod (com.hbm): com.hbm.blockentity.processing.SolderingBenchBlockEntity, written from the addon's callers.
package com.hbm.blockentity.processing;

import com.hbm.blocks.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The soldering bench: six input slots (0..5), output slot 6. */
public class SolderingBenchBlockEntity extends FabricationBlockEntity {
    public SolderingBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLDERING_STATION.get(), pos, state, 6, 100_000L);
    }

    public void tickServer() {
        tickFabrication();
        networkPackNT(25);
    }
}
