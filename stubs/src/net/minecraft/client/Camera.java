// Stand-in for Minecraft: net.minecraft.client.Camera, written from the addon's callers.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

/**
 * Every getter here returns null or 0; Minecraft's Camera gives the real entity, position and
 * angles.
 */
public class Camera {
    public Entity entity() {
        return null;
    }

    public Vec3 position() {
        return null;
    }

    public BlockPos blockPosition() {
        return null;
    }

    public float xRot() {
        return 0.0F;
    }

    public float yRot() {
        return 0.0F;
    }

    public FogType getFluidInCamera() {
        return null;
    }

    public float getCameraEntityPartialTicks(DeltaTracker deltaTracker) {
        return 0.0F;
    }
}
