/*
 * Moves a terrain fog payload, a density and a flag word, from the world fog onto Sodium's fog
 * parameters, and from those onto a scene's parameters. captureStored calls capture with the
 * renderer's own parameters. capture records the payload, an optional cull distance, the writing
 * renderer and the fog buffer slice that renderer used. project later copies the recorded payload
 * onto the scene. The Object parameters are cast to the mixed-in interfaces, so a mismatched
 * object fails with ClassCastException.
 */
package com.cytavo.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.caffeinemc.mods.sodium.client.util.FogParameters;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.client.renderer.fog.FogRenderer;

/** Carries the terrain fog payload across Sodium's fog parameters. */
public final class SodiumFogBridge {
    private SodiumFogBridge() {
    }

    public static void captureStored(FogRenderer renderer, FogData worldFog) {
        capture(renderer.sodium$getFogParameters(), (TerrainFogPayload)worldFog, (TerrainFogWriter)renderer);
    }

    public static Object capture(Object source, TerrainFogPayload claimedPayload, TerrainFogWriter writer) {
        FogParameters previous = (FogParameters)source;
        BoundTerrainFog observed = (BoundTerrainFog)(Object)previous;
        boolean storedPayload = writer.cytavo$fogEnabled();
        // A writer whose fog is disabled contributes flags 0 and density 0, whatever the payload
        // holds.
        int flags = storedPayload ? claimedPayload.cytavo$flags() : 0;
        // Flag bit 1 sets a cull distance, and with bit 4 as well that distance is the nearer of
        // the render and environmental ends. For render end 192 and environmental end 96, flags 5
        // give 96 and flags 1 give 192.
        if ((flags & 1) != 0) {
            float limited = (flags & 4) != 0
                    ? Math.min(previous.renderEnd(), previous.environmentalEnd())
                    : previous.renderEnd();
            observed.cytavo$cullDistance(limited);
        }
        observed.cytavo$payload(storedPayload ? claimedPayload.cytavo$density() : 0F, flags);
        observed.cytavo$writer(writer);
        GpuBufferSlice slice = writer.cytavo$worldFog();
        // The buffer, offset and length are stored so that project can check they still match the
        // bound shader fog.
        observed.cytavo$binding(slice.buffer(), slice.offset(), slice.length());
        // The same parameters object is returned, now carrying the captured fields.
        return previous;
    }

    /** Writes the captured payload onto the scene's fog parameters. */
    public static Object project(Object scene, BoundTerrainFog captured) {
        TerrainFogWriter writer = captured.cytavo$writer();
        if (writer != null) {
            // These checks run only with assertions enabled; density is compared by bits, so 0.0
            // and -0.0 count as different.
            GpuBufferSlice actual = RenderSystem.getShaderFog();
            assert actual.buffer() == captured.cytavo$buffer()
                    && actual.offset() == captured.cytavo$offset()
                    && actual.length() == captured.cytavo$length();
            assert Float.floatToIntBits(writer.cytavo$writtenDensity())
                    == Float.floatToIntBits(captured.cytavo$density());
            assert writer.cytavo$writtenFlags() == captured.cytavo$flags();
        } else {
            // Without a writer no payload was captured.
            assert captured.cytavo$density() == 0F && captured.cytavo$flags() == 0;
        }
        TerrainFogPayload projected = (TerrainFogPayload)scene;
        // The payload is copied even when no writer was captured, in which case the checks above
        // expect zero density and zero flags.
        projected.cytavo$payload(captured.cytavo$density(), captured.cytavo$flags());
        return scene;
    }
}
