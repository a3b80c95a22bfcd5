/*
 * Detects a block of the given kind with water on at least one of its six faces, removes it and
 * sets off a composable explosion whose power grows with the water counted around it. contact runs
 * the face check first and returns before any world change if that fails; only then does
 * waterCells scan the surrounding cube, the block is cleared, two sounds play with one pitch
 * formula and the explosion is built with the steam selector, processors and effects. The private
 * constants at the end set reach, power, volume and pitch.
 */
package com.cytavo.explosion;

import com.hbm.explosion.vanillant.BlastEffect;
import com.hbm.explosion.vanillant.ComposableExplosion;
import com.cytavo.inventory.fluid.CoriumReactions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/// Steam explosions: a hot block touching water flashes the water to steam and blows up
public final class SteamExplosion {
    private SteamExplosion() { }

    /// Removes the block at pos and sets off the blast if it is the given block and touches water;
    /// true if it went off. The blast grows with the water nearby
    public static boolean contact(ServerLevel level,BlockPos pos,Block lava) {
        BlockState here = CoriumReactions.loaded(level,pos);
        // A null from CoriumReactions.loaded counts as no match, so nothing happens at such a
        // position.
        if(here == null || !here.is(lava)) return false;
        boolean quenched = false;
        // Stops at the first face whose fluid state is tagged water; only the yes/no result is
        // needed here.
        for(Direction face : Direction.VALUES) {
            BlockState neighbor = CoriumReactions.loaded(level,pos.relative(face));
            if(neighbor != null && neighbor.getFluidState().is(FluidTags.WATER)) {
                quenched = true;
                break;
            }
        }
        if(!quenched) return false;
        // Counted before the block is set to air, over a cube of side 2 × reach + 1 = 21.
        int water = waterCells(level,pos);
        level.setBlock(pos,Blocks.AIR.defaultBlockState(),Block.UPDATE_ALL);
        // Int divided by float keeps the fraction: 80 water cells give 12 + 2 = 14 and 79 give
        // 13.975; the quenching neighbour lies inside the cube, so water is at least 1 when it
        // reads as loaded there.
        float power = twelve + water / waterDivisor;
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.5;
        double cz = pos.getZ() + 0.5;
        level.playSound(null,cx,cy,cz,SoundEvents.GENERIC_EXPLODE,SoundSource.BLOCKS,clap,pitch(level));
        level.playSound(null,cx,cy,cz,SoundEvents.FIRE_EXTINGUISH,SoundSource.BLOCKS,sizzle,pitch(level));
        new ComposableExplosion(level,pos,power).blockSelector(new SteamBlastAllocator(ray)).blockProcessor(new SteamBlockProcessor()).entityProcessor(new SteamEntityProcessor(level)).effects(new BlastEffect[]{new SteamExplosionEffects()}).explode();
        return true;
    }

    /// Count water blocks in the loaded cube of the given reach around pos
    public static int waterCells(ServerLevel level,BlockPos pos) {
        int cells = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for(int dx = -reach;dx <= reach;dx++)
            for(int dy = -reach;dy <= reach;dy++)
                for(int dz = -reach;dz <= reach;dz++) {
                    cursor.setWithOffset(pos,dx,dy,dz);
                    BlockState state = CoriumReactions.loaded(level,cursor);
                    if(state != null && state.getFluidState().is(FluidTags.WATER)) cells++;
                }
        return cells;
    }

    private static float pitch(ServerLevel level) {
        // Two nextFloat draws in [0, 1) differ by a value in (-1, 1); scaled by 0.2 and then 0.7
        // the pitch falls between 0.56 and 0.84.
        return (1F + (level.getRandom().nextFloat() - level.getRandom().nextFloat()) * pitchJitter) * pitchBase;
    }

    // -- levers ---------------------------------------------------------
    private static final int reach = 10;
    private static final float twelve = 12F;
    private static final float waterDivisor = 40F;
    private static final int ray = 32;
    private static final float clap = 4F;
    private static final float sizzle = 9F;
    private static final float pitchBase = 0.7F;
    private static final float pitchJitter = 0.2F;
}
