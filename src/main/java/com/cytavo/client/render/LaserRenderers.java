/*
 * Supplies the client-side drawing for laser glow. It registers a particle group factory for
 * LaserGlowParticle.GROUP that draws quads with an additive render type over the smoke texture. It
 * also exposes a Flywheel model over the shared fog quad mesh using the same texture. The model
 * lives in a nested holder class, so it is built only when model() is first called.
 */
package com.cytavo.client.render;

import com.hbm.client.particle.FogQuadMesh;
import com.hbm.client.render.flywheel.EffectVisuals;
import com.hbm.particle.QuadParticleGroup;
import com.cytavo.client.particle.LaserGlowParticle;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleCutoutShader;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.resources.Identifier;

/// The beam's client rendering: the particle group for the glow particles, and the additive,
/// flat-lit quad model they are drawn with.
public final class LaserRenderers {
    private LaserRenderers() { }

    /**
     * The consumer receives the particle render type key and a factory that creates the group for
     * a given engine; the group is built when the engine calls that factory.
     */
    public static void forEachGroup(
            BiConsumer<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> groups
    ) {
        groups.accept(LaserGlowParticle.GROUP, engine -> new QuadParticleGroup(
                engine,
                DfcRenderTypes.additive(FabricationRenderers.SMOKE_TEXTURE)));
    }

    /**
     * The first call loads Assets and builds the model; later calls return the same instance.
     */
    public static Model model() {
        return Assets.MODEL;
    }

    private static final class Assets {
        /**
         * The material blends additively in an order-independent way and writes colour only, not
         * depth. It uses flat lighting without ambient occlusion or cardinal lighting and draws
         * both faces of each quad.
         */
        private static final Model MODEL = new SingleMeshModel(
                FogQuadMesh.INSTANCE,
                SimpleMaterial.builder()
                        .texture(FabricationRenderers.SMOKE_TEXTURE)
                        .mipmap(false)
                        .useOverlay(false)
                        .transparency(Transparency.ORDER_INDEPENDENT_ADDITIVE)
                        .writeMask(WriteMask.COLOR)
                        .cutout(new SimpleCutoutShader(Identifier.parse("hbm:cutout/zero.glsl")))
                        .light(LightShaders.FLAT)
                        .useLight(true)
                        .ambientOcclusion(false)
                        .cardinalLightingMode(CardinalLightingMode.OFF)
                        .backfaceCulling(false)
                        .fog(EffectVisuals.FADE)
                        .build());
    }
}
