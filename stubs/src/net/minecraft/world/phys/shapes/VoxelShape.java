// Stand-in for Minecraft: net.minecraft.world.phys.shapes.VoxelShape, written from the addon's callers.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A shape as a union of boxes (block-local for block shapes, world coordinates for entity
 * colliders), instead of Minecraft's voxel bit sets.
 */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The box around every part; an empty shape has none. */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape");
        AABB result = boxes.getFirst();
        for (AABB box : boxes) result = result.minmax(box);
        return result;
    }

    /** The highest coordinate along the axis (negative infinity for an empty shape). */
    public double max(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        AABB bounds = bounds();
        return axis.choose(bounds.maxX, bounds.maxY, bounds.maxZ);
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(box -> box.move(dx, dy, dz)).toList());
    }

    /**
     * The boxes stay exactly as they are; Minecraft's optimize rebuilds the shape from merged
     * boxes.
     */
    public VoxelShape optimize() {
        return this;
    }

    /**
     * Traces from→to through this block-local shape placed at pos. A start inside the shape hits
     * at the start; otherwise the nearest entry point and its face; null if the segment misses.
     */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-7) return null;
        double bestT = Double.POSITIVE_INFINITY;
        Direction bestFace = null;
        for (AABB local : boxes) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            // The start point itself is tested and is used as the hit location; Minecraft tests a
            // point a thousandth of the way along the segment and reports the hit there.
            if (box.contains(from)) {
                return new BlockHitResult(from, Direction.getApproximateNearest(delta.x, delta.y, delta.z).getOpposite(), pos, true);
            }
            double[] start = {from.x, from.y, from.z};
            double[] dir = {delta.x, delta.y, delta.z};
            double[] min = {box.minX, box.minY, box.minZ};
            double[] max = {box.maxX, box.maxY, box.maxZ};
            double enter = 0, exit = 1;
            Direction face = null;
            boolean missed = false;
            for (int i = 0; i < 3 && !missed; i++) {
                if (Math.abs(dir[i]) < 1.0E-12) {
                    missed = start[i] < min[i] || start[i] > max[i];
                    continue;
                }
                double t1 = (min[i] - start[i]) / dir[i], t2 = (max[i] - start[i]) / dir[i];
                double near = Math.min(t1, t2);
                if (near > enter) {
                    enter = near;
                    face = faceOf(i, dir[i] < 0);
                }
                exit = Math.min(exit, Math.max(t1, t2));
                missed = enter > exit;
            }
            if (!missed && face != null && enter < bestT) {
                bestT = enter;
                bestFace = face;
            }
        }
        if (bestFace == null) return null;
        return new BlockHitResult(from.add(delta.scale(bestT)), bestFace, pos, false);
    }

    /** The face entered when moving along axis i; moving negative enters the max (positive) face. */
    private static Direction faceOf(int axis, boolean negative) {
        return switch (axis) {
            case 0 -> negative ? Direction.EAST : Direction.WEST;
            case 1 -> negative ? Direction.UP : Direction.DOWN;
            default -> negative ? Direction.SOUTH : Direction.NORTH;
        };
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
