// Stand-in for the host mod (com.hbm): com.hbm.blocks.fluid.FiniteCoriumBlock, written from the addon's callers.
package com.hbm.blocks.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.InsideBlockEffectType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Molten corium: a dense, slow finite fluid that sets what it touches alight. updateTick, canDisplace
 * and entityInside are declared here (the addon injects into them).
 */
public class FiniteCoriumBlock extends FiniteFluidBlock {
    public FiniteCoriumBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected int density() {
        return 31_200;
    }

    @Override
    public int flowDelay() {
        return 10;
    }

    @Override
    protected void updateTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.updateTick(state, level, pos, random);
    }

    @Override
    protected boolean canDisplace(Level level, BlockPos pos) {
        return super.canDisplace(level, pos);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        effectApplier.apply(InsideBlockEffectType.LAVA_IGNITE);
    }
}
