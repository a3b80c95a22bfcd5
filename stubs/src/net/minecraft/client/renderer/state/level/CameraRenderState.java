// Stand-in for Minecraft: net.minecraft.client.renderer.state.level.CameraRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos;
    public float xRot;
    public float yRot;
    public Quaternionf orientation = new Quaternionf();
    public Matrix4f viewRotationMatrix = new Matrix4f();
    public FogData fogData = new FogData();
}
