// Stand-in for Minecraft: net.minecraft.client.renderer.fog.FogRenderer, written from the addon's callers.
package net.minecraft.client.renderer.fog;

import com.cytavo.client.render.TerrainFogWriter;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;
import java.util.List;
import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment;
import net.minecraft.client.renderer.fog.environment.FogEnvironment;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

/**
 * Declares what the fog mixins target and shadow: setupFog holds the NEW FogData and the
 * FogEnvironment.setupFog call, computeFogColor the Vector3fc x/y/z calls. Implements the addon's
 * duck TerrainFogWriter and Sodium's injected sodium$getFogParameters (mixins supply the bodies).
 */
public class FogRenderer implements TerrainFogWriter {
    public static final int FOG_UBO_SIZE;
    public static final List<FogEnvironment> FOG_ENVIRONMENTS = List.of(new AtmosphericFogEnvironment());
    private static boolean fogEnabled = true;

    static {
        FOG_UBO_SIZE = 40;
    }

    /**
     * Always null here, unlike Minecraft, which returns a slice of its fog uniform buffer.
     */
    public GpuBufferSlice getBuffer(FogMode mode) {
        return null;
    }

    public FogData setupFog(Camera camera, int renderDistanceChunks, DeltaTracker deltaTracker, float darkenWorld, ClientLevel level) {
        FogData data = new FogData();
        // Runs every listed environment without checking isApplicable; Minecraft applies only the
        // first applicable one from a longer list.
        for (FogEnvironment environment : FOG_ENVIRONMENTS) {
            environment.setupFog(data, camera, level, renderDistanceChunks * 16, deltaTracker);
        }
        return data;
    }

    private Vector4f computeFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorld) {
        Vector3fc base = new Vector3f();
        return new Vector4f(base.x(), base.y(), base.z(), 1.0F);
    }

    /**
     * Writes nothing here; Minecraft fills its fog uniform buffer from the data.
     */
    public void updateBuffer(FogData data) {
    }

    private void updateBuffer(ByteBuffer target, int offset, Vector4f skyFogColor, float environmentalStart, float environmentalEnd,
            float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd) {
    }

    public FogParameters sodium$getFogParameters() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean cytavo$fogEnabled() {
        throw new UnsupportedOperationException();
    }

    @Override
    public GpuBufferSlice cytavo$worldFog() {
        throw new UnsupportedOperationException();
    }

    @Override
    public float cytavo$writtenDensity() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int cytavo$writtenFlags() {
        throw new UnsupportedOperationException();
    }

    public enum FogMode {
        NONE,
        WORLD
    }
}
