// Stand-in for Minecraft: net.minecraft.client.model.geom.PartPose, written from the addon's callers.
package net.minecraft.client.model.geom;

/** Offset and rotation of a model part relative to its parent. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = new PartPose(0F, 0F, 0F, 0F, 0F, 0F);
}
