// Stand-in for the host mod (com.hbm): com.hbm.blocks.bomb.LandmineBlock, written from the addon's callers.
package com.hbm.blocks.bomb;

import com.hbm.blockentity.bomb.LandmineBlockEntity;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.interfaces.TriggerResult;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** A landmine: set off by what comes within range (horizontal) and height of it; its kind makes the blast. */
public abstract class LandmineBlock extends Block implements TickingEntityBlock {
    public final double range;
    public final double height;

    protected LandmineBlock(Properties properties, double range, double height) {
        super(properties);
        this.range = range;
        this.height = height;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new LandmineBlockEntity(pos, state);
    }

    /** Removes the mine and sets off its blast. */
    public TriggerResult trigger(Level level, BlockPos pos, @Nullable Entity detonator) {
        if (!(level.getBlockState(pos).getBlock() instanceof LandmineBlock)) return TriggerResult.NO_DEVICE;
        level.removeBlock(pos, false);
        explodeVariant(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        return TriggerResult.DETONATED;
    }

    protected abstract void explodeVariant(Level level, double x, double y, double z);
}
