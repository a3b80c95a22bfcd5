// Stand-in for the host mod (com.hbm): com.hbm.entity.projectile.ProjectilePath, written from the addon's callers.
package com.hbm.entity.projectile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Which entities a projectile's path crosses. */
public final class ProjectilePath {
    private ProjectilePath() {
    }

    /**
     * The entities (matching the filter) whose boxes, grown by inflate, the segment crosses and that no
     * block hides from its start, nearest first.
     */
    public static List<EntityHitResult> entitiesUnobstructed(Entity projectile, Vec3 from, Vec3 to, Predicate<Entity> filter, float inflate) {
        List<EntityHitResult> hits = new ArrayList<>();
        AABB area = new AABB(from, to).inflate(inflate + 1);
        for (Entity entity : projectile.level().getEntities(projectile, area, filter)) {
            Optional<Vec3> point = entity.getBoundingBox().inflate(inflate).clip(from, to);
            if (point.isEmpty()) continue;
            HitResult block = projectile.level().clip(new ClipContext(from, point.get(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, projectile));
            if (block.getType() != HitResult.Type.MISS) continue;
            hits.add(new EntityHitResult(entity, point.get()));
        }
        hits.sort(Comparator.comparingDouble(hit -> hit.getLocation().distanceToSqr(from)));
        return hits;
    }
}
