// Stand-in for Minecraft: net.minecraft.client.renderer.fog.FogData, written from the addon's callers.
package net.minecraft.client.renderer.fog;

import com.cytavo.client.render.TerrainFogPayload;
import org.joml.Vector4f;

/** Implements the addon's duck TerrainFogPayload (compat/fog MixinFogData supplies the bodies on a client). */
public class FogData implements TerrainFogPayload {
    public float environmentalStart;
    public float renderDistanceStart;
    public float environmentalEnd;
    public float renderDistanceEnd;
    public float skyEnd;
    public float cloudEnd;
    public Vector4f color = new Vector4f();

    @Override
    public float cytavo$density() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int cytavo$flags() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cytavo$payload(float density, int flags) {
        throw new UnsupportedOperationException();
    }
}
