// Stand-in for Minecraft: net.minecraft.world.level.BlockGetter, written from the addon's callers.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

/** Read access to blocks, fluids and block entities by position. */
public interface BlockGetter extends LevelHeightAccessor {
    @Nullable BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    FluidState getFluidState(BlockPos pos);

    /** The first block or fluid shape along the context's segment, or a miss at its end. */
    default BlockHitResult clip(ClipContext context) {
        return traverseBlocks(context.getFrom(), context.getTo(), context, (ray, pos) -> {
            Vec3 from = ray.getFrom();
            Vec3 to = ray.getTo();
            VoxelShape blockShape = ray.getBlockShape(getBlockState(pos), this, pos);
            // Minecraft passes this hit through clipWithInteractionOverride, which can take the
            // face from the block's interaction shape; this stub keeps the plain shape hit.
            BlockHitResult blockHit = blockShape.clip(from, to, pos);
            VoxelShape fluidShape = ray.getFluidShape(getFluidState(pos), this, pos);
            BlockHitResult fluidHit = fluidShape.clip(from, to, pos);
            double blockDistance = blockHit == null ? Double.MAX_VALUE : from.distanceToSqr(blockHit.getLocation());
            double fluidDistance = fluidHit == null ? Double.MAX_VALUE : from.distanceToSqr(fluidHit.getLocation());
            return blockDistance <= fluidDistance ? blockHit : fluidHit;
        }, ray -> {
            Vec3 back = ray.getFrom().subtract(ray.getTo());
            return BlockHitResult.miss(ray.getTo(), Direction.getApproximateNearest(back.x, back.y, back.z), BlockPos.containing(ray.getTo()));
        });
    }

    /**
     * Visits each block cell the segment from..to passes through, in order, until the visitor
     * returns non-null; returns that, or the miss value when no cell answered. The position
     * handed to the visitor is reused between calls.
     */
    static <T, C> T traverseBlocks(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> miss) {
        if (from.equals(to))
            return miss.apply(context);
        // Both ends are pulled in by a hair, so a segment ending on a cell border stays out of the next cell.
        double endX = to.x + (from.x - to.x) * 1.0E-7;
        // Minecraft moves both ends outward by this same fraction instead, so its traversal does
        // reach the next cell when a segment ends on a border.
        double endY = to.y + (from.y - to.y) * 1.0E-7;
        double endZ = to.z + (from.z - to.z) * 1.0E-7;
        double startX = from.x + (to.x - from.x) * 1.0E-7;
        double startY = from.y + (to.y - from.y) * 1.0E-7;
        double startZ = from.z + (to.z - from.z) * 1.0E-7;
        int x = (int) Math.floor(startX);
        int y = (int) Math.floor(startY);
        int z = (int) Math.floor(startZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, y, z);
        T first = visitor.apply(context, pos);
        if (first != null)
            return first;
        double dx = endX - startX;
        double dy = endY - startY;
        double dz = endZ - startZ;
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double nextX = deltaX * (stepX > 0 ? 1.0 - frac(startX) : frac(startX));
        double nextY = deltaY * (stepY > 0 ? 1.0 - frac(startY) : frac(startY));
        double nextZ = deltaZ * (stepZ > 0 ? 1.0 - frac(startZ) : frac(startZ));
        while (nextX <= 1.0 || nextY <= 1.0 || nextZ <= 1.0) {
            if (nextX < nextY) {
                if (nextX < nextZ) {
                    x += stepX;
                    nextX += deltaX;
                } else {
                    z += stepZ;
                    nextZ += deltaZ;
                }
            } else if (nextY < nextZ) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }
            T found = visitor.apply(context, pos.set(x, y, z));
            if (found != null)
                return found;
        }
        return miss.apply(context);
    }

    private static double frac(double value) {
        return value - Math.floor(value);
    }
}
