/*
 * Builds and caches the meshes and Flywheel models for the DFC core. MESHES loads Wavefront
 * objects by name from one of three resource locations. MODELS turns a draw's mesh, optional group
 * and material into a SimpleModel, and EFFECTS holds two procedural single-mesh models, one for
 * the flare and one for the tube. All three are RendererReloadCache instances, so each entry is
 * built on first request and then reused. Every material comes from material(), which turns off
 * lighting, overlay and cutout and picks blending, depth writes and culling from two flags.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.EffectVisuals;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.render.loader.GroupObject;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.material.CutoutShaders;
import dev.engine_room.flywheel.lib.material.LightShaders;
import dev.engine_room.flywheel.lib.material.SimpleMaterial;
import dev.engine_room.flywheel.lib.model.SimpleModel;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public final class DfcCoreMeshes {
	public static final Identifier WHITE = Identifier.parse("cytavo:textures/solid_emissive.png");
	public static final Identifier NOISE = Identifier.parse("cytavo:textures/models/cytavo/null-noisemap.png");
	/**
	 * Names sphere_uv and sphere_ruv resolve to the hbm namespace, and instability_ring maps to a
	 * file with a different name. Any other name is read from the deformed_sphere folder, so "x"
	 * becomes cytavo:models/cytavo/deformed_sphere/x.obj.
	 */
	public static final RendererReloadCache<String,HFRWavefrontObject> MESHES = new RendererReloadCache<>(name -> {
		String path = switch (name) {
			case "sphere_uv", "sphere_ruv" -> "hbm:models/" + name + ".obj";
			case "instability_ring" -> "cytavo:models/cytavo/ecr_instability_ring.obj";
			default -> "cytavo:models/cytavo/deformed_sphere/" + name + ".obj";
		};
		return Meshes.load(Identifier.parse(path));
	});

	/**
	 * Cache key; record equality lets draws with the same mesh, part and material share one built
	 * model.
	 */
	private record Key(String mesh,String part,DfcCoreSnapshot.Material material) {}
	private static final RendererReloadCache<Key,Model> MODELS = new RendererReloadCache<>(key -> {
		HFRWavefrontObject mesh = MESHES.get(key.mesh());
		// OPAQUE_CULL gives an opaque material with back faces culled. ADDITIVE gives an additive
		// one with culling off. Any other material value gives an additive material with culling
		// on.
		Material material = material(WHITE,key.material() != DfcCoreSnapshot.Material.OPAQUE_CULL,key.material() != DfcCoreSnapshot.Material.ADDITIVE);
		var builder = new ArrayList<Model.ConfiguredMesh>();
		// A null part keeps every group of the object. Otherwise only groups whose name equals the
		// part are kept, so an unmatched part yields an empty model.
		for (GroupObject group : mesh.groups)
			if (key.part() == null || group.name.equals(key.part()))
				builder.add(new Model.ConfiguredMesh(material,PackedQuadMesh.of(group,mesh.smoothing())));
		return new SimpleModel(builder);
	});
	/**
	 * The flare uses the white texture with additive blending and culling on. The tube uses the
	 * noise texture, also additive, with culling off.
	 */
	private static final RendererReloadCache<String,Model> EFFECTS = new RendererReloadCache<>(key -> new SingleMeshModel(
		key.equals("flare") ? flareMesh() : tubeMesh(),
		material(key.equals("flare") ? WHITE : NOISE,true,key.equals("flare"))
	));

	private DfcCoreMeshes() {}
	public static Model model(DfcCoreSnapshot.Draw draw) { return MODELS.get(new Key(draw.mesh(),draw.part(),draw.material())); }
	public static Model flare() { return EFFECTS.get("flare"); }
	public static Model tube() { return EFFECTS.get("tube"); }

	static Material material(Identifier texture,boolean additive,boolean cull) {
		return SimpleMaterial.builder()
			.texture(texture).mipmap(false)
			.cutout(CutoutShaders.OFF).light(LightShaders.NONE)
			.useLight(false).useOverlay(false).ambientOcclusion(false)
			.cardinalLightingMode(CardinalLightingMode.OFF)
			.backfaceCulling(cull)
			.transparency(additive ? Transparency.ORDER_INDEPENDENT_ADDITIVE : Transparency.OPAQUE)
			.writeMask(additive ? WriteMask.COLOR : WriteMask.COLOR_DEPTH)
			.fog(EffectVisuals.FADE).build();
	}

	/**
	 * Widens each four-float vertex of DfcFlareGeometry.VERTICES to the eight-float stride that
	 * tubeMesh also fills. The four source values go to slots 0–3, slot 6 is set to 1, and the
	 * other slots stay zero.
	 */
	private static PackedQuadMesh flareMesh() {
		float[] source = DfcFlareGeometry.VERTICES;
		float[] data = new float[source.length * 2];
		int[] colors = new int[source.length / 4];
		for (int i = 0; i < colors.length; i++) {
			int at = i * 8;
			data[at] = source[i * 4];
			data[at + 1] = source[i * 4 + 1];
			data[at + 2] = source[i * 4 + 2];
			data[at + 3] = source[i * 4 + 3];
			data[at + 6] = 1;
			// A vertex whose fourth value is zero is opaque white; any other vertex is white with
			// zero alpha.
			colors[i] = source[i * 4 + 3] == 0 ? 0xFFFFFFFF : 0xFFFFFF;
		}
		return PackedQuadMesh.of(data,colors,null);
	}

	private static PackedQuadMesh tubeMesh() {
		// 6 sections × 8 sides × 4 corners × 8 floats = 1536 floats, which gives 192 vertices and
		// 48 quads.
		float[] data = new float[6 * 8 * 4 * 8];
		int[] colors = new int[data.length / 8];
		int at = 0;
		int v = 0;
		int sections = 6;
		int sides = 8;
		for (int i = 0; i < sections; i++) {
			for (int j = 0; j < sides; j++) {
				for (int side = 0; side < 4; side++) {
					// Corners 0–1 lie on the far ring and corners 2–3 on the near ring. Corners 1
					// and 2 sit on edge j+1, so each quad runs far j, far j+1, near j+1, near j.
					boolean far = side < 2;
					int edge = side == 1 || side == 2 ? j + 1 : j;
					float ratio = (i + (far ? 1 : 0)) / (float)sections;
					// Trace for i=0, j=0, side 1: ratio is 1/6 and the angle is π/4, so the vertex
					// is (-0.707, 0.707, 0.167) with the next two slots both 1.
					double angle = edge / (double)sides * Math.PI * 2;
					data[at++] = (float)-Math.sin(angle);
					data[at++] = (float)Math.cos(angle);
					data[at++] = ratio;
					data[at++] = side == 1 || side == 2 ? 1 : 0;
					data[at++] = far ? 1 : 0;
					data[at++] = 0;
					data[at++] = 1;
					data[at++] = 0;
					// Alpha follows ratio, so the tube fades from transparent at z=0 to opaque at
					// z=1 while the tint stays fixed.
					colors[v++] = ARGB.colorFromFloat(ratio,0.173F,0.549F,0.788F);
				}
			}
		}
		return PackedQuadMesh.of(data,colors,null);
	}
}
