package com.cytavo.client.render;

import com.hbm.client.particle.FogQuadMesh;
import com.hbm.client.render.ParticleRenderTypes;
import com.hbm.client.render.flywheel.EffectVisuals;
import com.hbm.particle.QuadParticleGroup;
import com.cytavo.client.particle.DfcMeshParticle;
import com.cytavo.client.particle.DfcQuadParticle;
import com.cytavo.particle.DfcMeshParticleGroup;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleGroup;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.resources.Identifier;

/** Registry and texture binding for the DFC billboard particles. */
public final class DfcParticleRenderers {
	private static final Identifier BASE = Identifier.parse("hbm:textures/particle/particle_base.png");
	private static final Identifier GLOW = Identifier.parse("cytavo:textures/particle/glow.png");
	private static final Identifier OVERCHARGE = Identifier.parse("cytavo:textures/particle/overcharge.png");
	// All DFC billboard kinds share one quad mesh and differ only in texture, lighting and blending.
	private static final RendererReloadCache<DfcQuadParticle.Kind, Model> MODELS = new RendererReloadCache<>(kind -> {
		// Only CLOUD and VACUUM take world light; CHARGE, OVERCHARGE and any other kind draw
		// fullbright.
		boolean lit = kind == DfcQuadParticle.Kind.CLOUD || kind == DfcQuadParticle.Kind.VACUUM;
		return new SingleMeshModel(
			FogQuadMesh.INSTANCE,
			SimpleMaterial.builder()
				.texture(texture(kind))
				.mipmap(false)
				.cutout(CutoutShaders.OFF)
				// Lit kinds use flat lighting; the others draw fullbright.
				.light(lit ? LightShaders.FLAT : LightShaders.NONE)
				.useLight(lit)
				.useOverlay(false)
				.ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.OFF)
				.backfaceCulling(false)
				// Vacuum blends over the scene; every other kind is additive.
				.transparency(kind == DfcQuadParticle.Kind.VACUUM ? Transparency.ORDER_INDEPENDENT : Transparency.ORDER_INDEPENDENT_ADDITIVE)
				// Color only, no depth writes.
				.writeMask(WriteMask.COLOR)
				.fog(EffectVisuals.FADE)
				.build());
	});
	private DfcParticleRenderers() {}

	/**
	 * CHARGE and OVERCHARGE have their own textures, and every other kind, CLOUD and VACUUM
	 * included, falls back to BASE. These pairs must stay in step with the textures bound in
	 * forEachGroup.
	 */
	private static Identifier texture(DfcQuadParticle.Kind kind) {
		return switch (kind) {
			case CHARGE -> GLOW;
			case OVERCHARGE -> OVERCHARGE;
			default -> BASE;
		};
	}

	/** One model (cached per material) per DFC billboard material, keyed by its kind. */
	public static Model model(DfcQuadParticle.Kind kind) {
		// Built on the first request for a kind; later calls return that cached model.
		return MODELS.get(kind);
	}

	// Registers the particle group factory for each DFC particle render type.
	public static void forEachGroup(BiConsumer<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> registrar) {
		registrar.accept(DfcMeshParticle.GROUP, DfcMeshParticleGroup::new);
		// Each quad type's texture matches texture(kind): CHARGE uses GLOW, OVERCHARGE uses
		// OVERCHARGE, and CLOUD uses BASE.
		registrar.accept(DfcQuadParticle.CHARGE, engine -> new QuadParticleGroup(engine, DfcRenderTypes.additive(GLOW)));
		registrar.accept(DfcQuadParticle.OVERCHARGE, engine -> new QuadParticleGroup(engine, DfcRenderTypes.additive(OVERCHARGE)));
		registrar.accept(DfcQuadParticle.CLOUD, engine -> new QuadParticleGroup(engine, DfcRenderTypes.additive(BASE)));
		// VACUUM is the one quad type drawn lit and translucent instead of additive, which matches
		// its non-additive model material.
		registrar.accept(DfcQuadParticle.VACUUM, engine -> new QuadParticleGroup(engine, ParticleRenderTypes.litTranslucent(BASE)));
	}
}
