/*
 * A finite fluid that slows entities inside it and damages those whose eyes are submerged. It
 * pushes aside air and any block of lower density that is not on a fixed exclusion list, dropping
 * the items of displaced solids. After each flow tick it has a one in ten chance to set into
 * smooth concrete. Its grey fog makes the view inside nearly opaque.
 */
package com.cytavo.blocks.fluid;

import com.hbm.blocks.ModBlocks;
import com.cytavo.inventory.fluid.CursedImmersionFluid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class CursedConcreteBlock extends CursedFiniteBlock implements CursedImmersionFluid {
    private static final Vec3 FOG = new Vec3(
            0x79 / 255.0F,
            0x79 / 255.0F,
            0x79 / 255.0F
    );
    private final CursedFiniteFluid fluid;

    public CursedConcreteBlock(CursedFiniteFluid fluid, BlockBehaviour.Properties properties) { super(properties); this.fluid = fluid; }
    public CursedFiniteFluid fluid() { return fluid; }
    @Override public Vec3 immersionFogColor() { return FOG; }
    @Override public float immersionFogDensity() { return 2.0F; }

    protected boolean canDisplace(Level level, BlockPos pos) {
        var state = level.getBlockState(pos);
        if (state.isAir()) return true;
        var block = state.getBlock();
        // Blocks that stop movement, this block itself, and the listed doors, bars, fences, signs,
        // portals and similar blocks are never displaced, whatever their density.
        if (
            block == this || state.is(BlockTags.BLOCKS_MOTION) ||
            block instanceof DoorBlock || block instanceof IronBarsBlock ||
            state.is(BlockTags.TRAPDOORS) || state.is(BlockTags.FENCES) ||
            state.is(BlockTags.FENCE_GATES) || state.is(BlockTags.PRESSURE_PLATES) ||
            state.is(BlockTags.WALLS) || state.is(BlockTags.BANNERS) ||
            state.is(BlockTags.ALL_SIGNS) || state.is(Blocks.LADDER) ||
            state.is(Blocks.NETHER_PORTAL) || state.is(Blocks.END_PORTAL) ||
            state.is(Blocks.STRUCTURE_VOID) || state.is(Blocks.BARRIER) ||
            state.is(Blocks.CAKE) || state.is(Blocks.SUGAR_CANE)
        ) return false;
        // getDensityAt returns Integer.MAX_VALUE for a state with no fluid, so any solid that
        // passes the list above is accepted. Another fluid is accepted only when this fluid's
        // density is strictly higher.
        int otherDensity = getDensityAt(level, pos);
        return otherDensity == Integer.MAX_VALUE || density() > otherDensity;
    }

    protected boolean displaceIfPossible(Level level, BlockPos pos) {
        if (!canDisplace(level, pos)) return false;
        var state = level.getBlockState(pos);
        // Air and liquids drop nothing, and snow is skipped as well. Every other accepted block
        // spills its drops, including block entity contents, before the caller overwrites it. This
        // step casts to ServerLevel.
        if (!state.isAir() && !isLiquid(state) && !state.is(Blocks.SNOW)) {
            Block.dropResources(state, (ServerLevel)level, pos, state.hasBlockEntity() ? level.getBlockEntity(pos) : null);
        }
        return true;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        if (entity instanceof Player player && (player.isCreative() || player.isSpectator())) return;
        // Creative and spectator players returned above. Everyone else is slowed to a quarter of
        // their horizontal speed and a twentieth of their vertical speed while inside.
        entity.makeStuckInBlock(state, new Vec3(.25D, .05000000074505806D, .25D));
        // The damage applies only when the block at the entity's eye height is this exact
        // position. Wading causes no harm, and only the server deals it.
        if (!level.isClientSide() && BlockPos.containing(entity.getX(), entity.getEyeY(), entity.getZ()).equals(pos)) {
            entity.hurt(level.damageSources().inWall(), 1.0F);
        }
    }

    @Override
    protected void updateTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.updateTick(state, level, pos, random);
        // The inherited flow may have moved this volume away or replaced it. Without this check
        // the roll could turn some other block into concrete.
        if (!level.getBlockState(pos).is(this)) return;
        if (random.nextInt(10) != 0) return;
        // Flag 3 notifies neighbours and sends the change to clients. The new block keeps none of
        // the quanta.
        level.setBlock(pos, ModBlocks.CONCRETE_SMOOTH.get().defaultBlockState(), 3);
    }
}
