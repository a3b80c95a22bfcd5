// Stand-in for Minecraft: net.minecraft.world.phys.shapes.Shapes, written from the addon's callers.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** Factories and operations for box-union VoxelShapes. */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    private static final double EPSILON = 1.0E-7;

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block units (0..1); an inverted or flat box gives the empty shape. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        return create(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }

    public static VoxelShape create(AABB box) {
        if (box.getXsize() < EPSILON || box.getYsize() < EPSILON || box.getZsize() < EPSILON) return EMPTY;
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape second) {
        if (first.isEmpty()) return second;
        if (second.isEmpty()) return first;
        // The boxes are only appended, so overlaps stay and toAabbs can return overlapping boxes;
        // Minecraft joins the two shapes into one merged shape.
        List<AABB> boxes = new ArrayList<>(first.toAabbs());
        boxes.addAll(second.toAabbs());
        return new VoxelShape(boxes);
    }

    /**
     * How far the moving box can travel along the axis (up to distance) before touching one of
     * the colliders' boxes; colliders are in the same coordinates as the box.
     */
    public static double collide(Direction.Axis axis, AABB moving, Iterable<VoxelShape> colliders, double distance) {
        for (VoxelShape shape : colliders) {
            for (AABB box : shape.toAabbs()) {
                if (Math.abs(distance) < EPSILON) return 0;
                if (!overlapsAcross(axis, moving, box)) continue;
                double movingMin = min(axis, moving), movingMax = max(axis, moving);
                if (distance > 0 && min(axis, box) >= movingMax - EPSILON) {
                    distance = Math.min(distance, min(axis, box) - movingMax);
                } else if (distance < 0 && max(axis, box) <= movingMin + EPSILON) {
                    distance = Math.max(distance, max(axis, box) - movingMin);
                }
            }
        }
        return distance;
    }

    private static boolean overlapsAcross(Direction.Axis axis, AABB a, AABB b) {
        for (Direction.Axis other : Direction.Axis.values()) {
            if (other != axis && (min(other, a) >= max(other, b) - EPSILON || max(other, a) <= min(other, b) + EPSILON)) {
                return false;
            }
        }
        return true;
    }

    private static double min(Direction.Axis axis, AABB box) {
        return axis.choose(box.minX, box.minY, box.minZ);
    }

    private static double max(Direction.Axis axis, AABB box) {
        return axis.choose(box.maxX, box.maxY, box.maxZ);
    }
}
