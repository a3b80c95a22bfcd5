/*
 * Caches DFC component models whose parts need their own materials, plus one additive flare quad.
 * Parts loads a kind's mesh and prebuilds models only for the reinforced fan and the pulser's
 * neon, energy rings and arm laser. model maps those part names to their slots.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.particle.FogQuadMesh;
import com.hbm.client.render.RenderTextures;
import com.hbm.client.render.flywheel.EffectVisuals;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.resources.Identifier;

/**
 * Shared DFC material models.
 */
public final class DfcComponentMeshes {
	static final Identifier HADRON = Identifier.parse("cytavo:textures/particle/hadron.png");
	/**
	 * Built lazily once per kind and rebuilt after a renderer reload.
	 */
	public static final RendererReloadCache<DfcModelParts.Kind, Parts> PARTS = new RendererReloadCache<>(Parts::new);
	private static final RendererReloadCache<String, Model> FLARES = new RendererReloadCache<>(key ->
			MeshPart.create(FogQuadMesh.INSTANCE, unlit(HADRON, true)).model());
	private DfcComponentMeshes() {}
	public static Model flare() {
		return FLARES.get("hadron");
	}
	/**
	 * No lighting, overlay, occlusion or backface culling. Additive blending writes colour only,
	 * so glow never hides what lies behind it; opaque writes colour and depth.
	 */
	static Material unlit(Identifier texture, boolean additive) {
		return SimpleMaterial.builder().texture(texture).mipmap(false).cutout(CutoutShaders.OFF)
				.light(LightShaders.NONE).useLight(false).useOverlay(false).ambientOcclusion(false)
				.cardinalLightingMode(CardinalLightingMode.OFF).backfaceCulling(false)
				.transparency(additive ? Transparency.ORDER_INDEPENDENT_ADDITIVE : Transparency.OPAQUE)
				.writeMask(additive ? WriteMask.COLOR : WriteMask.COLOR_DEPTH)
				.fog(EffectVisuals.FADE).build();
	}

	public static final class Parts {
		final HFRWavefrontObject mesh;
		/**
		 * Slot 0 is Fan, 1 is Neon, and 2 to 4 are the outer ring, inner ring and arm laser. Slots
		 * a kind does not build stay null.
		 */
		final Model[] runtime = new Model[5];
		final DfcModelParts.Kind kind;
		Parts(DfcModelParts.Kind kind) {
			this.kind = kind;
			mesh = Meshes.load(kind.mesh);
			if (kind == DfcModelParts.Kind.REINFORCED)
				runtime[0] = MeshPart.obj(mesh.groups[mesh.partId("Fan")], mesh.smoothing(),
						SimpleMaterial.builderOf(MeshPart.litCutout(kind.textureFile())).backfaceCulling(false).build()).model();
			if (kind == DfcModelParts.Kind.PULSER) {
				runtime[1] = MeshPart.obj(mesh.groups[mesh.partId("Neon")], mesh.smoothing(),
						unlit(RenderTextures.WHITE, false)).model();
				String[] parts = {"EnergyRingOuter", "EnergyRingInner", "ArmLaser"};
				for (int i = 0; i < parts.length; i++)
					runtime[i + 2] = MeshPart.obj(mesh.groups[mesh.partId(parts[i])],
							mesh.smoothing(), unlit(kind.textureFile(), true)).model();
			}
		}

		/**
		 * Unknown names throw, but a known name that this kind did not build returns null; for
		 * example, "Fan" on PULSER.
		 */
		public Model model(String part) {
			return switch (part) {
				case "Fan" -> runtime[0];
				case "Neon" -> runtime[1];
				case "EnergyRingOuter" -> runtime[2];
				case "EnergyRingInner" -> runtime[3];
				case "ArmLaser" -> runtime[4];
				default -> throw new IllegalArgumentException("Native-only DFC material part " + part);
			};
		}
	}
}
