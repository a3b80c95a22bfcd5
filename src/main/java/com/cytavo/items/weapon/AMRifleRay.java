/*
 * Block raycast that reads the world only through ChunkUtil's if-loaded lookups and treats
 * positions in unloaded chunks as solid full blocks. AMRifleTargeting uses it for line of sight,
 * so a target behind unloaded terrain counts as hidden. Results follow vanilla BlockHitResult
 * conventions: a hit on the first blocking shape, or a miss at the end point.
 */
package com.cytavo.items.weapon;

import com.hbm.util.ChunkUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;

import org.jspecify.annotations.Nullable;

public final class AMRifleRay {
    private AMRifleRay() {
    }

    public static BlockHitResult clip(Level level, ClipContext context) {
        var from = context.getFrom();
        var to = context.getTo();
        // Points from the end back to the start, and is used only to pick the face reported for
        // synthetic hits and misses.
        var direction = from.subtract(to);
        var view = new LoadedView(level);
        return BlockGetter.traverseBlocks(from, to, context, (ray, pos) -> {
            // Unloaded chunks count as solid full blocks
            if (ChunkUtil.chunkIfLoaded(level, pos) == null) {
                // Clips the segment against a full cube at this position. If that yields nothing,
                // a hit at the ray start flagged as inside is returned, so the unloaded block
                // still stops the ray.
                var hit = Shapes.block().clip(from, to, pos);
                return hit != null ? hit
                        : new BlockHitResult(from, Direction.getApproximateNearest(direction.x, direction.y, direction.z), pos, true);
            }
            // In loaded chunks the shape chosen by the clip context is used, with all state reads
            // going through LoadedView.
            return ray.getBlockShape(view.getBlockState(pos), view, pos).clip(from, to, pos);
        }, ray -> BlockHitResult.miss(to, Direction.getApproximateNearest(direction.x, direction.y, direction.z), BlockPos.containing(to)));
    }

    /**
     * Block view that answers with a barrier block for positions whose chunk is not loaded. Shape
     * lookups made through it therefore see a solid full block there.
     */
    private record LoadedView(Level level) implements BlockGetter {
        @Override
        public BlockState getBlockState(BlockPos pos) {
            var state = ChunkUtil.blockStateIfLoaded(level, pos);
            return state == null ? Blocks.BARRIER.defaultBlockState() : state;
        }

        @Override
        public FluidState getFluidState(BlockPos pos) {
            // Fluid is taken from the block state, so unloaded positions report the barrier's
            // empty fluid.
            return getBlockState(pos).getFluidState();
        }

        @Override
        public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
            // Null when the chunk is unloaded or no block entity exists there.
            return ChunkUtil.blockEntityIfLoaded(level, pos);
        }

        @Override
        public int getHeight() {
            return level.getHeight();
        }

        @Override
        public int getMinY() {
            return level.getMinY();
        }
    }
}
