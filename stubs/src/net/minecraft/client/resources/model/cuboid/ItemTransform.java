// Stand-in for Minecraft: net.minecraft.client.resources.model.cuboid.ItemTransform, written from the addon's callers.
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    /**
     * Empty here; Minecraft applies the rotation, translation and scale to the pose.
     */
    public void apply(boolean leftHand, PoseStack.Pose pose) {
    }
}
