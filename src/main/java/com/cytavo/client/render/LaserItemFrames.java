package com.cytavo.client.render;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/// The frames the laser detonator is drawn in, one per display context, plus the sight frame used
/// while aiming.
public final class LaserItemFrames {
    /**
     * offset changes the matrix it is given; frame returns a new one, so the shared first-person
     * frame is left untouched.
     */
    private static final Matrix4fc ADS = offset(
            frame(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND),
            1.01f, -3.35f, 1.00f, -0.9f, -14f, 1f, -5f);

    private LaserItemFrames() { }

    /// Keyed by the display context the model is handed at draw time.
    public static Map<ItemDisplayContext, Matrix4f> local() {
        EnumMap<ItemDisplayContext, Matrix4f> transforms = new EnumMap<>(ItemDisplayContext.class);
        for (ItemDisplayContext context : ItemDisplayContext.values()) {
            // Skipped here because the shelf pose is built from the finished fixed pose below.
            if (context == ItemDisplayContext.ON_SHELF)
                continue;
            transforms.put(context, frame(context));
        }

        // The shelf pose is the fixed pose turned half a circle about the block centre and doubled
        // in size.
        transforms.put(ItemDisplayContext.ON_SHELF,
                new Matrix4f()
                    .translation(0.5f, 0.5f, 0.5f)
                    .rotateY((float)Math.PI)
                    .scale(2f)
                    .translate(-0.5f, -0.5f, -0.5f)
                    .mul(transforms.get(ItemDisplayContext.FIXED)));

        // The returned map cannot be modified.
        return Map.copyOf(transforms);
    }

    public static Matrix4fc ads() {
        return ADS;
    }

    /// Turns the model a quarter around Y, then applies the grip for the context; left-hand
    /// contexts first apply the matching right-hand grip.
    private static Matrix4f frame(ItemDisplayContext context) {
        Matrix4f pose = new Matrix4f().rotateY((float)Math.toRadians(-90));
        if (context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND)
            grip(pose, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
        if (context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND)
            grip(pose, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        return grip(pose, context);
    }

    private static Matrix4f grip(Matrix4f pose, ItemDisplayContext context) {
        return switch (context) {
            case FIXED, GUI -> offset(pose, 0.25f, -2.25f, 1.45f, -1.25f, -40f, 0f, 0f);
            case FIRST_PERSON_RIGHT_HAND -> offset(pose, 0.25f, -1.30f, 1.05f, -3.25f, 14f, 91f, 5f);
            case FIRST_PERSON_LEFT_HAND -> offset(pose, 0.25f, 1.75f, 6.25f, -12.75f, -5f, -5f, -10f);
            case THIRD_PERSON_RIGHT_HAND -> offset(pose, 0.25f, -2.10f, 1.60f, -1.35f, 7f, 92f, -2f);
            case THIRD_PERSON_LEFT_HAND -> offset(pose, 1.00f, 1.25f, 0f, 0f, 0f, -9f, 0f);
            case GROUND -> offset(pose, 0.25f, -2f, 0.25f, -1.75f, 0f, 0f, 0f);
            // NONE keeps only the quarter turn, with no grip.
            case NONE -> pose;
            // Every other context, such as HEAD, is drawn at a quarter of its size.
            default -> pose.scale(0.25f);
        };
    }

    /**
     * Order matters: scale, move with x negated, then turn about Y by minus yaw, X by pitch and Z
     * by minus roll. Each step works in the frame left by the step before it.
     */
    private static Matrix4f offset(Matrix4f pose,
                                   float scale, float x, float y, float z,
                                   float pitch, float yaw, float roll) {
        return pose
                .scale(scale)
                .translate(-x, y, z)
                .rotateY((float)Math.toRadians(-yaw))
                .rotateX((float)Math.toRadians(pitch))
                .rotateZ((float)Math.toRadians(-roll));
    }
}
