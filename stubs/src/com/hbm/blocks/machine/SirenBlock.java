// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.SirenBlock, written from the addon's callers.
package com.hbm.blocks.machine;

import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.TickingEntityBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The siren: its block entity plays the cassette in it while powered. */
public class SirenBlock extends Block implements TickingEntityBlock {
    public SirenBlock(Properties properties) {
        super(properties);
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return ModBlockEntities.SIREN.get().create(pos, state);
    }
}
