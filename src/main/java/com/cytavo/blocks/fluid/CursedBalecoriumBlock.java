/*
 * A finite fluid block whose reactions are handled by CoriumReactions: an entity inside triggers
 * collide, and placement or a neighbour change triggers contact. Each scheduled tick runs the
 * inherited flow first and then afterFlow. It displaces other blocks at random. One attempt in
 * three is refused outright, liquids otherwise give way, and a solid block yields with a chance
 * that falls as a root of its explosion resistance grows. Client particles come from
 * CoriumDisplayEffects, and the block supplies a dense fog for anyone submerged.
 */
package com.cytavo.blocks.fluid;

import com.cytavo.inventory.fluid.CoriumDisplayEffects;
import com.cytavo.inventory.fluid.CoriumReactions;
import com.cytavo.inventory.fluid.CursedImmersionFluid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class CursedBalecoriumBlock extends CursedFiniteBlock implements CursedImmersionFluid {
    private static final Vec3 FOG = new Vec3(
            0x34 / 255.0F,
            0x34 / 255.0F,
            0x35 / 255.0F
    );

    private final CursedFiniteFluid fluid;
    /**
     * Displacement rolls and reaction rolls draw from separate sources, so neither one shifts the
     * other's sequence. Neither is the level's random.
     */
    private final RandomSource displacementRandom = RandomSource.create();
    private final RandomSource reactionRandom = RandomSource.create();

    public CursedBalecoriumBlock(CursedFiniteFluid fluid, BlockBehaviour.Properties properties) { super(properties); this.fluid = fluid; }
    public CursedFiniteFluid fluid() { return fluid; }

    @Override public Vec3 immersionFogColor() { return FOG; }
    @Override public float immersionFogDensity() { return 2.0F; }

    protected boolean canDisplace(Level level, BlockPos pos) {
        // This roll happens before the block is even read, so a third of all attempts fail,
        // whatever the target is.
        if (displacementRandom.nextInt(3) == 0) return false;
        var state = level.getBlockState(pos);
        if (isLiquid(state)) return true;
        // A 0.35 power flattens resistance. Resistance 6 gives about 1.87, truncated to 1, so
        // nextInt(1) is always 0 and the block always yields. Resistance 1200 gives about 11.96,
        // so the chance is 1 in 11.
        float resistance = (float) Math.pow(state.getBlock().getExplosionResistance(), .35D);
        return resistance < 1.0F || displacementRandom.nextInt(Math.max(1, (int)resistance)) == 0;
    }

    protected boolean displaceIfPossible(Level level, BlockPos pos) {
        // A liquid target returns false here, even though canDisplace would accept it. Only
        // non-liquid blocks pass through to the random test.
        return !isLiquid(level.getBlockState(pos)) && canDisplace(level, pos);
    }

    @Override protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        CoriumReactions.collide(state, level, entity);
    }

    @Override protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState previousState, boolean movedByPiston) {
        super.onPlace(state, level, pos, previousState, movedByPiston);
        CoriumReactions.contact(level, pos, this);
    }

    @Override protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, block, orientation, movedByPiston);
        CoriumReactions.contact(level, pos, this);
    }

    @Override protected void updateTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // The super call comes first, so afterFlow sees the position after this tick's flow has
        // moved quanta. afterFlow gets both the tick's random and the block's own reaction random.
        super.updateTick(state, level, pos, random);
        CoriumReactions.afterFlow(level, pos, this, true, random, reactionRandom);
    }

    @Override public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        CoriumDisplayEffects.animate(level, pos, random, true);
    }
}
