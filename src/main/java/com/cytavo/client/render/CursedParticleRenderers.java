/*
 * Builds the client side of four fire and lava particle types: providers create each particle at
 * its spawn position, forEachGroup gives the engine one quad particle group per render group, and
 * the model getters hand out Flywheel models for instanced drawing. The four texture identifiers
 * are shared by the groups and the models, so both paths sample the same sheets. Five groups are
 * registered, because meteor smoke joins the four local particles with a texture taken from its
 * own class. The models sit in a nested holder class and are built the first time any model getter
 * reads it.
 */
package com.cytavo.client.render;

import com.hbm.client.particle.FogQuadMesh;
import com.hbm.client.render.ParticleRenderTypes;
import com.hbm.particle.QuadParticleGroup;
import com.hbm.util.RegistryUtil;
import com.cytavo.client.particle.MeteorSmokeParticle;
import com.cytavo.particle.BalefireLavaParticle;
import com.cytavo.particle.BalefireParticle;
import com.cytavo.particle.FireKParticle;
import com.cytavo.particle.FireLavaKParticle;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.FogShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleCutoutShader;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.Identifier;

public final class CursedParticleRenderers {
	public static final Identifier BALEFIRE_TEXTURE = Identifier.parse("cytavo:textures/particle/cytavo/particle_balefire.png");
	public static final Identifier BALEFIRE_LAVA_TEXTURE = Identifier.parse("cytavo:textures/particle/cytavo/particle_balelava.png");
	public static final Identifier FIRE_K_TEXTURE = Identifier.parse("cytavo:textures/particle/cytavo/particle_fire_k.png");
	public static final Identifier FIRE_LAVA_K_TEXTURE = Identifier.parse("cytavo:textures/particle/cytavo/particle_lava_k.png");

	private CursedParticleRenderers() {
	}

	/**
	 * The options, velocity and random arguments are ignored, and the particle gets only the level
	 * and position; the three providers below follow the same pattern.
	 */
	public static ParticleProvider<SimpleParticleType> balefireProvider() {
		return (options,level,x,y,z,xa,ya,za,random) -> new BalefireParticle(level,x,y,z);
	}

	public static ParticleProvider<SimpleParticleType> balefireLavaProvider() {
		return (options,level,x,y,z,xa,ya,za,random) -> new BalefireLavaParticle(level,x,y,z);
	}

	public static ParticleProvider<SimpleParticleType> fireProvider() {
		return (options,level,x,y,z,xa,ya,za,random) -> new FireKParticle(level,x,y,z);
	}

	public static ParticleProvider<SimpleParticleType> fireLavaProvider() {
		return (options,level,x,y,z,xa,ya,za,random) -> new FireLavaKParticle(level,x,y,z);
	}

	/**
	 * Each render type is paired with a factory instead of a built group, so the registrar decides
	 * when a group is created and passes in the engine it belongs to.
	 */
	public static void forEachGroup(BiConsumer<ParticleRenderType,Function<ParticleEngine,ParticleGroup<?>>> registrar) {
		registrar.accept(MeteorSmokeParticle.GROUP,engine -> new QuadParticleGroup(engine, ParticleRenderTypes.litTranslucent(MeteorSmokeParticle.TEXTURE)));
		registrar.accept(BalefireParticle.GROUP,engine -> new QuadParticleGroup(engine,ParticleRenderTypes.litTranslucent(BALEFIRE_TEXTURE)));
		registrar.accept(BalefireLavaParticle.GROUP,engine -> new QuadParticleGroup(engine,ParticleRenderTypes.litTranslucent(BALEFIRE_LAVA_TEXTURE)));
		registrar.accept(FireKParticle.GROUP,engine -> new QuadParticleGroup(engine,ParticleRenderTypes.litTranslucent(FIRE_K_TEXTURE)));
		registrar.accept(FireLavaKParticle.GROUP,engine -> new QuadParticleGroup(engine,ParticleRenderTypes.litTranslucent(FIRE_LAVA_K_TEXTURE)));
	}

	/**
	 * Each getter returns a holder constant, so every call yields the same Model instance for that
	 * texture.
	 */
	public static Model balefireModel() {
		return Models.BALEFIRE;
	}

	/**
	 * Despite the bare name, this returns the model textured with BALEFIRE_LAVA_TEXTURE; it is
	 * unrelated to the private one-argument builder below.
	 */
	public static Model model() {
		return Models.LAVA;
	}

	public static Model fireModel() {
		return Models.FIRE;
	}

	public static Model fireLavaModel() {
		return Models.FIRE_LAVA;
	}

	/**
	 * All four models share this material and differ only in texture: no mipmaps or overlay,
	 * order-independent transparency with a colour-only write mask, the "cutout/zero.glsl" cutout,
	 * flat lighting with light enabled, no ambient occlusion or cardinal shading, both faces
	 * drawn, and linear fog.
	 */
	private static Model model(Identifier texture) {
		return new SingleMeshModel(FogQuadMesh.INSTANCE, SimpleMaterial.builder()
				.texture(texture)
				.mipmap(false)
				.useOverlay(false)
				.transparency(Transparency.ORDER_INDEPENDENT)
				.writeMask(WriteMask.COLOR)
				.cutout(new SimpleCutoutShader(RegistryUtil.id("cutout/zero.glsl")))
				.light(LightShaders.FLAT)
				.useLight(true)
				.ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.OFF)
				.backfaceCulling(false)
				.fog(FogShaders.LINEAR)
				.build());
	}

	/**
	 * Java runs these initialisers on the first access to Models, which is the first model getter
	 * call; the outer texture constants are already set by then, since the getters belong to the
	 * outer class.
	 */
	private static final class Models {
		private static final Model BALEFIRE = model(BALEFIRE_TEXTURE);
		private static final Model LAVA = model(BALEFIRE_LAVA_TEXTURE);
		private static final Model FIRE = model(FIRE_K_TEXTURE);
		private static final Model FIRE_LAVA = model(FIRE_LAVA_K_TEXTURE);
	}
}
