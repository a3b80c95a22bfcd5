// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.vertex.PoseStack, written from the addon's callers.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

/**
 * No matrices are kept: transforms do nothing and last() gives null, unlike Minecraft.
 */
public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public Pose last() {
        return null;
    }

    public void translate(double x, double y, double z) {
    }

    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }

    public void mulPose(Matrix4fc pose) {
    }

    public void rotate(Quaternionfc rotation) {
    }

    public static final class Pose {
        /** The pose's position matrix, identity until moved. */
        private final Matrix4f pose = new Matrix4f();

        public Matrix4f pose() {
            return pose;
        }
    }
}
