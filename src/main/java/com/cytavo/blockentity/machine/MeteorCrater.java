/*
 * Carves a meteor crater into loaded terrain and sends the impact and shake packets. impact picks
 * the site and sends the effects, and then carve works column by column over a 27 × 27 square
 * around the site. Each column is dug from its own surface down, and the dug blocks become lava or
 * air. Some blocks are recorded as debris, and the floor beneath the dig is relined. Debris is
 * placed only after every column is dug, so it settles on the finished ground.
 */
package com.cytavo.blockentity.machine;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.generic.SellafieldSlakedBlock;
import com.hbm.entity.projectile.MeteorEntity;
import com.cytavo.packet.MeteorImpactPayload;
import com.cytavo.packet.MeteorShakePayload;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Tapered meteor crater: each column is dug deeper the closer it lies to the impact, some dug blocks are
 * thrown outward as debris, the bottom fills with lava and the floor below is lined with tektite or
 * shaded sellafield slag.
 */
public final class MeteorCrater {

    /**
     * Holds the block state captured before the block was replaced, together with its landing
     * spot.
     */
    private record Debris(BlockPos at, BlockState state) {}

    private MeteorCrater() { }

    public static void carve(ServerLevel level, BlockPos site, RandomSource random) {
        var radius = 13; var depth = 8;
        var thrown = new ArrayList<Debris>();
        var mutable = new BlockPos.MutableBlockPos();
        // Dug blocks below this height become lava. For example, a site at y 64 gives 58.4, so y
        // 58 and below fill with lava.
        var lavaLevel = site.getY() - depth + 2.4D;

        for (var dx = -radius; dx <= radius; dx++) for (var dz = -radius; dz <= radius; dz++) {
            var horizontal = Math.sqrt(dx * dx + dz * dz);
            var fraction = horizontal / (double)radius;
            // Column depth shrinks toward the edge, minus a random 0 or 1. The center is 8 or 7
            // deep, horizontal 6.5 gives 4 or 3, and columns at or beyond the radius are skipped.
            var height = (int)Math.ceil(depth * Math.max(1D - fraction, 0D)) - random.nextInt(2);
            if (height <= 0) continue;
            var x = site.getX() + dx; var z = site.getZ() + dz;
            // Columns without loaded chunks around them are skipped.
            if (!level.hasChunksAt(x - 1, z - 1, x + 1, z + 1)) continue;
            // Each column is measured from its own top motion-blocking block, so the dig follows
            // the terrain rather than the site's y.
            var surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
            for (var y = surface; y > surface - height && y > level.getMinY(); y--) {
                mutable.set(x, y, z);
                // About one in five dug blocks is considered for debris, and only if it is visible
                // and not liquid.
                if (random.nextInt(5) == 0) {
                    var here = level.getBlockState(mutable);
                    if (here.getRenderShape() != RenderShape.INVISIBLE && !here.liquid()) {
                        // This is a weight rather than a chance: 1 − distance / 26 in 3D, which is
                        // 1 at the site and 0.5 at 13 blocks. The throw distance is weight² × 13 ×
                        // 0.475 × random + 6.5, so a block at the site lands between 6.5 and about
                        // 12.7 blocks out.
                        var throwProbability = (1D - Math.sqrt(mutable.distSqr(site)) / radius * .5D);
                        if (throwProbability > 0D) {
                            var distance = throwProbability * throwProbability * radius * (.95D * random.nextDouble() * .5D) + depth * .8125D;
                            // The debris is thrown along the column's horizontal direction, and
                            // the center column has none.
                            if (horizontal > 0D)
                                thrown.add(new Debris(BlockPos.containing(x + dx / horizontal * distance, y, z + dz / horizontal * distance), here));
                        }
                    }
                }
                if (y < lavaLevel) level.setBlock(mutable, Blocks.LAVA.defaultBlockState(), 3);
                else {
                    level.setBlock(mutable, Blocks.AIR.defaultBlockState(), 3);
                    // The lowest dug air block in a column has a 1-in-8 chance of fire.
                    if (y == surface - height + 1 && random.nextInt(8) == 0)
                        level.setBlock(mutable, Blocks.FIRE.defaultBlockState(), 3);
                }
            }
            // Rim shade goes from 8 at the center to 0 at 1/1.1 of the radius; fraction 0.5 gives
            // 4. A shade of 6 or more, within about 4 blocks of the center, gets tektite with a
            // 1-in-50 osmiridium ore. Shades below 6 get slaked sellafield with that shade.
            var rim = (int)(Math.pow(Math.max(1D - fraction * 1.1D, 0D), .65D) * 8D);
            // Up to three blocks under the dig are relined, but only if solidVisibleCube accepts
            // them.
            for (var y = surface - height; y > surface - height - 3 && y > level.getMinY(); y--) {
                mutable.set(x, y, z);
                if (solidVisibleCube(level, mutable)) level.setBlock(mutable, rim >= 6
                        ? (random.nextInt(50) == 0 ? ModBlocks.ORE_TEKTITE_OSMIRIDIUM : ModBlocks.TEKTITE).get().defaultBlockState()
                        : ModBlocks.SELLAFIELD_SLAKED.get().defaultBlockState().setValue(SellafieldSlakedBlock.SHADE, rim), 3);
            }
        }

        // Each piece is dropped at the motion-blocking height of its landing column, and pieces
        // whose column lacks loaded chunks are dropped.
        for (var bit : thrown) {
            var x = bit.at().getX(); var z = bit.at().getZ();
            if (level.hasChunksAt(x - 1, z - 1, x + 1, z + 1))
                level.setBlock(level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, bit.at()), bit.state(), 3);
        }
    }

    /** Full, solid, non-replaceable block that renders as a model. */
    private static boolean solidVisibleCube(ServerLevel level, BlockPos at) {
        var state = level.getBlockState(at);
        return state.isCollisionShapeFullBlock(level, at) && state.isSolid()
                && !state.canBeReplaced() && state.getRenderShape() == RenderShape.MODEL;
    }

    /** Camera shake every fifth tick while an unsafe meteor is falling. */
    public static void falling(ServerLevel level, MeteorEntity meteor) {
        if (!meteor.safe && level.getGameTime() % 5 == 0)
            MeteorShakePayload.send(level, meteor.blockPosition(), false);
    }

    /** Impact effect, camera shock, then the crater itself. */
    public static void impact(ServerLevel level, MeteorEntity meteor) {
        // The site is shifted ahead by four times the meteor's horizontal motion, and the impact
        // packet uses the same shifted point.
        var drift = meteor.getDeltaMovement().z * 4D;
        var driftX = meteor.getDeltaMovement().x * 4D;
        var site = BlockPos.containing(meteor.getX() + driftX, meteor.getY(), meteor.getZ() + drift);
        MeteorImpactPayload.send(level, meteor.getX() + driftX, meteor.getY(), meteor.getZ() + drift);
        MeteorShakePayload.send(level, site, true);
        carve(level, site, level.getRandom());
    }
}
