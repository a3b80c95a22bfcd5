// Stand-in for Minecraft: net.minecraft.world.level.EntityGetter, written from the addon's callers.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Entity queries by box. */
public interface EntityGetter {
    /** Entities whose bounding box intersects the area, but the excluded one. */
    List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter);

    default List<Entity> getEntities(Entity except, AABB area) {
        return getEntities(except, area, entity -> true);
    }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** The boxes of solid entities (those the source may collide with) touching the area. */
    default List<VoxelShape> getEntityCollisions(Entity source, AABB area) {
        if (area.getSize() < 1.0E-7) return List.of();
        List<VoxelShape> shapes = new ArrayList<>();
        for (Entity entity : getEntities(source, area.inflate(1.0E-7), entity -> entity.canBeCollidedWith(source))) {
            shapes.add(Shapes.create(entity.getBoundingBox()));
        }
        return shapes;
    }
}
