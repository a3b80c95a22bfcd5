// Stand-in for the host mod (com.hbm): com.hbm.blocks.machine.storage.FluidBarrelBlock, written from the addon's callers.
package com.hbm.blocks.machine.storage;

import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A barrel; the decorative one holds nothing, a {@link Functional} one holds fluid. */
public class FluidBarrelBlock extends Block {
    public FluidBarrelBlock(Properties properties) {
        super(properties);
    }

    /** A barrel with a fluid tank of the given capacity. */
    public static class Functional extends FluidBarrelBlock implements TickingEntityBlock, CapabilityBlock {
        public final int capacity;

        public Functional(Properties properties, int capacity) {
            super(properties);
            this.capacity = capacity;
        }

        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new FluidBarrelBlockEntity(pos, state, capacity);
        }

        public MachineCaps caps() {
            return MachineCaps.of(ModBlockEntities.BARREL).fluidIn().fluidOut();
        }
    }
}
