/*
 * Builds one fixed matrix per item display context by combining a translation, an XYZ rotation
 * given in degrees and a uniform scale, all pivoting on the block centre at 0.5. Left-hand
 * contexts mirror their right-hand values. The shelf frame is derived from the fixed frame after
 * the loop, so FIXED must already be in the map at that point.
 */
package com.cytavo.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Item-transform frames per display context, pivoting around the half-block centre.
 */
public final class FuzzyItemFrames {
    private FuzzyItemFrames() {
    }

    public static Map<ItemDisplayContext, Matrix4f> local() {
        EnumMap<ItemDisplayContext, Matrix4f> frames = new EnumMap<>(ItemDisplayContext.class);
        for (ItemDisplayContext context : ItemDisplayContext.values()) {
            // ON_SHELF is skipped here because it is built from the finished FIXED frame below.
            if (context == ItemDisplayContext.ON_SHELF) continue;
            float tx = 0, ty = 0, tz = 0, rx = 0, ry = 0, rz = 0, scale = 1;
            switch (context) {
                case GUI, NONE -> {}
                case GROUND -> { ty = 0.125F; scale = 0.5F; }
                case FIXED -> ry = 180;
                case HEAD -> { ty = 0.8125F; tz = 0.4375F; ry = 180; }
                case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> {
                    tx = 0.070625F; ty = 0.20F; tz = 0.070625F; ry = -90; rz = 25; scale = 0.68F;
                }
                case THIRD_PERSON_RIGHT_HAND, THIRD_PERSON_LEFT_HAND -> {
                    ty = 0.1875F; tz = 0.0625F; scale = 0.55F;
                }
                // Any context not listed throws, so a newly added display context must also be
                // added to this switch.
                default -> throw new IllegalStateException("Unknown fuzzy identifier context " + context);
            }
            // Mirroring left to right negates the X offset and the rotations about Y and Z.
            if (context.leftHand()) { tx = -tx; ry = -ry; rz = -rz; }
            // The matrix maps a point p to 0.5 + t + R(S(p - 0.5)); for GROUND the corner (0, 0,
            // 0) becomes (0.25, 0.375, 0.25).
            frames.put(context, new Matrix4f()
                .translation(0.5F, 0.5F, 0.5F)
                .translate(tx, ty, tz)
                .rotate(new Quaternionf().rotationXYZ(
                    (float) Math.toRadians(rx),
                    (float) Math.toRadians(ry),
                    (float) Math.toRadians(rz)))
                .scale(scale)
                .translate(-0.5F, -0.5F, -0.5F));
        }
        // The shelf frame is the fixed frame, turned around and doubled in size.
        Matrix4f shelfItem = new Matrix4f().translation(-0.5F, -0.5F, -0.5F)
            .mul(frames.get(ItemDisplayContext.FIXED));
        frames.put(ItemDisplayContext.ON_SHELF, new Matrix4f()
            .translation(0.5F, 0.5F, 0.5F)
            .rotateY((float) Math.PI)
            .scale(2.0F)
            .mul(shelfItem));
        // The returned map cannot be modified.
        return Map.copyOf(frames);
    }
}
