/*
 * Builds a cabin's collision from axis-aligned boxes. The boxes are floor and roof slabs plus, for
 * each of four faces with a panel style, either a solid wall or a door frame with an optional
 * blocking leaf, all turned by the cabin's yaw. localParts caches these local boxes on the cabin,
 * keyed on yaw, styles and door state. shapes and sweep offset the cached boxes to world space,
 * carry and carryLocal drag riders through a move, and buttonAt ray-casts the player's view into
 * each door face's frame.
 */
package com.cytavo.blockentity.machine.elevator;

import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.entity.logic.ElevatorWeightEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4d;
import org.joml.Vector3d;

/** Derives every rigid edge of a cabin and every blocking panel of its closed doors. */
public final class ElevatorCollision {
    private ElevatorCollision() {}

    public static List<AABB> localParts(ElevatorCabinEntity cabin) {
        // Yaw bits sit from bit 17 up and the inner-door flag at bit 12. Exterior-door flags use
        // bits 13 to 16, and each face's style takes three bits at face*3 as ordinal+1, with 0 for
        // no panel.
        long key = Integer.toUnsignedLong(Float.floatToRawIntBits(cabin.getYRot())) << 17;
        if (cabin.innerDoor() > 0F)
            key |= 1L << 12;
        for (int face = 0; face < 4; face++) {
            var panel = cabin.style(face + 2);
            key |= (long)(panel == null ? 0 : panel.ordinal() + 1) << face * 3;
            if (cabin.hasExteriorDoor(face))
                key |= 1L << 13 + face;
        }
        // Rebuilds only when the key changes, so repeated queries in the same pose reuse
        // cabin.collisionParts.
        if (key != cabin.collisionKey) {
            cabin.collisionParts = build(cabin);
            cabin.collisionKey = key;
        }
        return cabin.collisionParts;
    }

    private static List<AABB> build(ElevatorCabinEntity cabin) {
        var parts = new ArrayList<AABB>();
        var base = new Matrix4d().rotationY(Math.toRadians(-cabin.getYRot()));
        // Boxes are relative to the cabin origin; callers add the cabin position. The floor slab
        // sits 0.1875 below local y=0, and the roof spans 2.25 to 2.4375, both 1.875 wide.
        parts.add(posed(base,new AABB(-0.9375,-0.1875,-0.9375,0.9375,0,0.9375)));
        parts.add(posed(base,new AABB(-0.9375,2.25,-0.9375,0.9375,2.4375,0.9375)));
        for (int face = 0; face < 4; face++) {
            var panel = cabin.style(face + 2);
            if (panel == null)
                continue;
            // Every face uses the same geometry near local z=-1, turned by face*90 degrees on top
            // of the cabin yaw.
            var pose = new Matrix4d(base).rotateY(Math.toRadians(face * 90));
            if (!panel.door()) {
                parts.add(posed(pose,new AABB(-0.9375,0,-1.1875,0.9375,2.25,-0.9375)));
                continue;
            }
            // The leaf box is added when the face has no exterior door or innerDoor is zero or
            // below; otherwise the opening stays clear.
            if (!cabin.hasExteriorDoor(face) || cabin.innerDoor() <= 0F)
                parts.add(posed(pose,new AABB(-0.4375,0,-1.25,0.4375,2,-1.1875)));
            // Two jambs and a lintel frame an opening 0.875 wide and 2 high.
            parts.add(posed(pose,new AABB(-0.9375,0,-1.1875,-0.4375,2.25,-0.9375)));
            parts.add(posed(pose,new AABB(0.4375,0,-1.1875,0.9375,2.25,-0.9375)));
            parts.add(posed(pose,new AABB(-0.4375,2,-1.1875,0.4375,2.25,-0.9375)));
        }
        return List.copyOf(parts);
    }

    private static AABB posed(Matrix4d transform,AABB local) {
        // Takes the bounds of all eight transformed corners, so a rotated box becomes its
        // enclosing axis-aligned box. At 45 degrees the 1.875-wide floor slab grows to about 2.65.
        double minX = Double.POSITIVE_INFINITY, minY = minX, minZ = minX;
        double maxX = Double.NEGATIVE_INFINITY, maxY = maxX, maxZ = maxX;
        var point = new Vector3d();
        for (int corner = 0; corner < 8; corner++) {
            // Bits 0, 1 and 2 of corner pick min or max on X, Y and Z.
            transform.transformPosition((corner & 1) == 0 ? local.minX : local.maxX,(corner & 2) == 0 ? local.minY : local.maxY,(corner & 4) == 0 ? local.minZ : local.maxZ,point);
            minX = Math.min(minX,point.x);
            minY = Math.min(minY,point.y);
            minZ = Math.min(minZ,point.z);
            maxX = Math.max(maxX,point.x);
            maxY = Math.max(maxY,point.y);
            maxZ = Math.max(maxZ,point.z);
        }
        return new AABB(minX,minY,minZ,maxX,maxY,maxZ);
    }

    /** Returns the cabin's world-space part shapes that intersect the query box. */
    public static List<VoxelShape> shapes(ElevatorCabinEntity cabin,AABB query) {
        var result = new ArrayList<VoxelShape>();
        for (AABB part : localParts(cabin)) {
            var world = part.move(cabin.position());
            if (world.intersects(query))
                result.add(Shapes.create(world));
        }
        return result;
    }

    public static Vec3 sweep(ElevatorCabinEntity cabin,Vec3 movement) {
        var parts = localParts(cabin);
        // Colliders are gathered once, over the body stretched along the whole movement.
        var collisionBounds = cabin.bodyBounds().expandTowards(movement);
        var nearby = Entity.collectAllColliders(cabin,cabin.level(),collisionBounds);
        Vec3 applied = Vec3.ZERO;
        // Axes are resolved one at a time in axisStepOrder. Each part can only shorten the
        // distance, so the most restrictive part wins, and later axes test from the offset already
        // applied.
        for (var axis : Direction.axisStepOrder(movement)) {
            double distance = movement.get(axis);
            if (distance == 0D)
                continue;
            for (AABB part : parts)
                distance = Shapes.collide(axis,part.move(cabin.position()).move(applied),nearby,distance);
            applied = applied.with(axis,distance);
        }
        return applied;
    }

    /** Moves the entities standing inside the cabin along with it. */
    public static void carry(ElevatorCabinEntity cabin,Vec3 previous,Vec3 movement) {
        // The query box is 3 wide and runs from 0.2 below to 2.5 above the previous position,
        // stretched along the move so a fast cabin still finds its riders.
        var query = new AABB(previous.x - 1.5,previous.y - 0.2,previous.z - 1.5,previous.x + 1.5,previous.y + 2.5,previous.z + 1.5)
                .expandTowards(movement);
        for (Entity entity : cabin.level().getEntities(cabin,query))
            carryOne(cabin,entity,previous,movement);
    }

    /** Moves only the local player along with the cabin. */
    public static void carryLocal(ElevatorCabinEntity cabin,Vec3 previous,Vec3 movement) {
        for (Player player : cabin.level().players())
            if (player.isLocalPlayer())
                carryOne(cabin,player,previous,movement);
    }

    private static void carryOne(ElevatorCabinEntity cabin,Entity entity,Vec3 previous,Vec3 movement) {
        if (entity.isSpectator() || entity.isPassengerOfSameVehicle(cabin) || entity instanceof ElevatorCabinEntity || entity instanceof ElevatorWeightEntity)
            return;
        var bounds = entity.getBoundingBox();
        // The entity must reach above the floor, with its feet at most 2.5 above it and no lower
        // than a tolerance below it. The tolerance is the larger of 0.01 and four times the
        // downward speed, so it is 0.4 when descending 0.1.
        if (bounds.maxY <= previous.y || bounds.minY < previous.y - Math.max(0.01D,-movement.y * 4D) || bounds.minY > previous.y + 2.5D)
            return;
        // Requires horizontal overlap with the cabin's 1.875-square interior at the previous
        // position.
        if (bounds.maxX <= previous.x - 0.9375 || bounds.minX >= previous.x + 0.9375 || bounds.maxZ <= previous.z - 0.9375 || bounds.minZ >= previous.z + 0.9375)
            return;
        // Fall distance is cleared even when movement is zero, so riding never accumulates it.
        entity.fallDistance = 0D;
        if (movement.lengthSqr() != 0D) {
            entity.move(MoverType.SHULKER,movement);
            // An entity left straddling the cabin's current floor height is lifted the rest of the
            // way onto it.
            if (entity.getY() < cabin.getY() && entity.getBoundingBox().maxY > cabin.getY())
                entity.move(MoverType.SHULKER,new Vec3(0,cabin.getY() - entity.getY(),0));
        }
    }

    /** Returns the index of the panel button the player is looking at, or -1 if none. */
    public static int buttonAt(ElevatorCabinEntity cabin,Player player) {
        // The ray is made cabin-relative, then rotated per door face into that face's frame so
        // button boxes can be built unrotated.
        var eye = player.getEyePosition().subtract(cabin.position());
        var end = eye.add(player.getLookAngle().scale(player.entityInteractionRange()));
        double best = Double.POSITIVE_INFINITY;
        int result = -1;
        for (int index = 0; index < 4; index++) {
            var panel = cabin.style(index + 2);
            if (panel == null || !panel.door())
                continue;
            float yaw = (float)Math.toRadians(cabin.getYRot() - index * 90);
            var localStart = eye.yRot(yaw);
            var localEnd = end.yRot(yaw);
            for (int button = 0; button < cabin.buttons().size(); button++) {
                var data = cabin.buttons().get(button);
                // Panel x is in sixteenths offset by -11, with FIRE shifted half a pixel one way
                // and other kinds the other. For example, x=3 on a FLOOR button gives
                // (-11+3+0.5)/16 = -0.46875.
                double centreX = (-11 + data.x() + (data.kind() == ElevatorButton.Kind.FIRE ? -0.5D : 0.5D)) / 16D;
                double lowerY = data.y() / 16D;
                double frontZ = -0.9365D;
                // The hit box is 0.0625 on each side, centred in depth on z=-0.9365, with its
                // bottom at y/16.
                var solid = new AABB(
                        centreX - 0.03125,lowerY,frontZ - 0.03125,
                        centreX + 0.03125,lowerY + 0.0625,frontZ + 0.03125
                );
                var hit = solid.clip(localStart,localEnd);
                if (hit.isPresent()) {
                    double distance = hit.get().distanceToSqr(localStart);
                    // The same button list is tested on every door face, and the nearest hit
                    // across all faces decides the index.
                    if (distance < best) {
                        best = distance;
                        result = button;
                    }
                }
            }
        }
        return result;
    }
}
