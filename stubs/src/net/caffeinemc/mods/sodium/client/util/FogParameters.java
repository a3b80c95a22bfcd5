// Stand-in for Sodium: net.caffeinemc.mods.sodium.client.util.FogParameters, written from the addon's callers.
package net.caffeinemc.mods.sodium.client.util;

import com.cytavo.client.render.BoundTerrainFog;
import com.cytavo.client.render.TerrainFogWriter;
import com.mojang.renderpearl.api.buffers.GpuBuffer;

import org.joml.Vector4f;

/**
 * Sodium's fog parameters for terrain. Mixin target: the addon adds BoundTerrainFog (plain
 * bodies here) and hooks the copying constructor.
 */
public final class FogParameters implements BoundTerrainFog {
    private final Vector4f color;
    private final float renderEnd;
    private final float environmentalEnd;
    private final float cullDistance;

    public FogParameters(Vector4f color, FogParameters previous) {
        this.color = color;
        this.renderEnd = previous.renderEnd;
        this.environmentalEnd = previous.environmentalEnd;
        this.cullDistance = previous.cullDistance;
    }

    public float renderEnd() {
        return renderEnd;
    }

    public float environmentalEnd() {
        return environmentalEnd;
    }

    public float cullDistance() {
        return cullDistance;
    }

    @Override
    public float cytavo$density() {
        return 0F;
    }

    @Override
    public int cytavo$flags() {
        return 0;
    }

    @Override
    public void cytavo$payload(float density, int flags) {
    }

    @Override
    public TerrainFogWriter cytavo$writer() {
        return null;
    }

    @Override
    public void cytavo$writer(TerrainFogWriter writer) {
    }

    @Override
    public GpuBuffer cytavo$buffer() {
        return null;
    }

    @Override
    public long cytavo$offset() {
        return 0L;
    }

    @Override
    public long cytavo$length() {
        return 0L;
    }

    @Override
    public void cytavo$binding(GpuBuffer buffer, long offset, long length) {
    }

    @Override
    public void cytavo$cullDistance(float cullDistance) {
    }

    @Override
    public boolean cytavo$cullOverridden() {
        return false;
    }
}
