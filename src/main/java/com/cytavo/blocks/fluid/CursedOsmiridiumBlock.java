/*
 * A finite fluid block that slows entities, burns them and contaminates living entities inside it
 * with digamma. On each scheduled tick, after flow, it radiates digamma from its centre, then has
 * a one in ten chance to vanish. It displaces liquids freely and solid blocks with a chance that
 * shrinks as the square root of their explosion resistance grows.
 */
package com.cytavo.blocks.fluid;

import com.hbm.util.ContaminationUtil;
import com.cytavo.hazard.CursedDigamma;
import com.cytavo.inventory.fluid.CursedImmersionFluid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class CursedOsmiridiumBlock extends CursedFiniteBlock implements CursedImmersionFluid {
    private static final Vec3 FOG = new Vec3(
            0x34 / 255.0F,
            0x34 / 255.0F,
            0x35 / 255.0F
    );

    private final CursedFiniteFluid fluid;
    /**
     * Displacement rolls use their own random source instead of the level's.
     */
    private final RandomSource displacementRandom = RandomSource.create();

    public CursedOsmiridiumBlock(CursedFiniteFluid fluid, BlockBehaviour.Properties properties) { super(properties); this.fluid = fluid; }
    public CursedFiniteFluid fluid() { return fluid; }

    @Override public Vec3 immersionFogColor() { return FOG; }
    @Override public float immersionFogDensity() { return 2.0F; }

    protected boolean canDisplace(Level level, BlockPos pos) {
        var state = level.getBlockState(pos);
        // Liquids always give way. Unlike the corium-type block, this method has no blanket
        // one-in-three refusal.
        if (isLiquid(state)) return true;
        // Resistance 0 scores below 1, so the block always yields. Resistance 6 gives about 2.94,
        // truncated to 2, which is 1 in 2. Resistance 1200 gives about 41.57, which is 1 in 41.
        float resistance = (float)(Math.sqrt(state.getBlock().getExplosionResistance()) * 1.2D);
        return resistance < 1.0F || displacementRandom.nextInt(Math.max(1, (int)resistance)) == 0;
    }

    protected boolean displaceIfPossible(Level level, BlockPos pos) {
        // A liquid target returns false, so only non-liquid blocks reach the random test.
        return !isLiquid(level.getBlockState(pos)) && canDisplace(level, pos);
    }

    @Override protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return;
        entity.makeStuckInBlock(state, new Vec3(.25D, .05000000074505806D, .25D));
        // Slowing runs on both sides so movement stays in step. Fire, damage and contamination are
        // applied only on the server.
        if (level.isClientSide()) return;
        entity.igniteForSeconds(3.0F);
        entity.hurt(level.damageSources().inFire(), 4.0F);
        if (entity instanceof LivingEntity living) {
            // Only living entities get digamma, 0.005 per call, and this comes on top of the 4
            // fire damage dealt to any entity.
            ContaminationUtil.contaminate(living, ContaminationUtil.HazardType.DIGAMMA, ContaminationUtil.ContaminationType.CREATIVE, 0.005F);
        }
    }

    @Override protected void updateTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.updateTick(state, level, pos, random);
        // Radiation is emitted from the block centre on every tick, with the arguments 60 and 85,
        // before the decay roll, even if flow has just moved the volume away.
        CursedDigamma.radiate(level, pos.getX() + .5F, pos.getY() + .5F, pos.getZ() + .5F, 60.0D, 85.0F);
        // If flow replaced this position, the decay roll is skipped so no other block is cleared.
        if (!level.getBlockState(pos).is(this)) return;
        if (random.nextInt(10) != 0) return;
        // Decay removes the whole volume at once, whatever its quanta count.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }
}
