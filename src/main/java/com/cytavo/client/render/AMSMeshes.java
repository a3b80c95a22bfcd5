/*
 * Builds and caches the models of the AMS core spheres and beams. Sphere and beam models are made
 * lazily per key in RendererReloadCaches, which rebuild them after a renderer reload; the outer
 * sphere's OBJ is loaded through a third cache. Beam geometry comes from two precomputed float
 * arrays for the unit box. The Flywheel beam models are built from these arrays, and emitBeam
 * writes the same corners straight into a vertex consumer on the native path. Callers pick models
 * by key: spheres 0 to 6, an emitter as straight or arc, and the stabilizer.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.main.ResourceManager;
import com.hbm.render.loader.HFRWavefrontObject;
import com.hbm.render.util.Vertices;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.SimpleModel;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.Identifier;

/// Meshes of the AMS core spheres and driver beams, for both the native and the Flywheel path.
public final class AMSMeshes {
	/// Untinted texture of every AMS sphere and beam; the colour comes from the tint or the vertices.
	public static final Identifier WHITE = Identifier.parse("cytavo:textures/misc/white.png");
	/**
	 * The outer sphere's OBJ, loaded through MESHES.
	 */
	private static final Identifier OUTER = Identifier.parse("hbm:models/sphere_uv.obj");
	/// Native beam colours of the emitter arcs, the straight emitter beam and the stabilizer beams.
	private static final int ARC = 0xffff7f00;
	private static final int STRAIGHT = 0xffffff00;
	private static final int STABILIZER = 0xff3b8282;
	/**
	 * Corners of the unit beam box, four per side for the four long sides (no end caps). The box
	 * spans 0..1 along its axis and -0.5..0.5 across it; a vertical box runs along y, a horizontal
	 * one along x. Each corner is x, y, z, u, v and the face normal.
	 */
	private static final float[] VERTICAL = box(false);
	/**
	 * Both arrays are built once, when the class loads, in the layout box produces.
	 */
	private static final float[] HORIZONTAL = box(true);

	/**
	 * Loads an OBJ file by identifier, once per key until the cache is cleared.
	 */
	private static final RendererReloadCache<Identifier, HFRWavefrontObject> MESHES = new RendererReloadCache<>(Meshes::load);
	/**
	 * Key 0 is the outer sphere, 1 the opaque inner one and 2..6 the blended shells, matching the
	 * frames of AMSPoses.sphereFrames.
	 */
	private static final RendererReloadCache<Integer, Model> SPHERES = new RendererReloadCache<>(index -> {
		// Only key 0 uses the outer mesh; keys 1 to 6 share sphere_ruv.
		HFRWavefrontObject mesh = index == 0 ? outerSource() : ResourceManager.sphere_ruv;
		// As on the native path the first two spheres are opaque and the shells blend additively.
		return model(mesh, DfcCoreMeshes.material(WHITE, index >= 2, true));
	});
	/// Key 0 is an arc segment, 1 the straight emitter beam and 2 a stabilizer beam.
	private static final RendererReloadCache<Integer, Model> BEAMS = new RendererReloadCache<>(kind -> {
		// Stabilizer beams lie horizontal, and both emitter kinds stand vertical.
		float[] box = kind == 2 ? HORIZONTAL : VERTICAL;
		int color = kind == 0 ? ARC : kind == 1 ? STRAIGHT : STABILIZER;
		PackedQuadMesh.Builder mesh = PackedQuadMesh.builder(4);
		// Each corner takes 8 floats and each side 4 corners, so at % 32 == 0 marks the start of a
		// side.
		for (int at = 0; at < box.length; at += 8) {
			// One normal per side; it is set before the side's first corner.
			if (at % 32 == 0) mesh.normal(box[at + 5], box[at + 6], box[at + 7]);
			mesh.vertex(box[at], box[at + 1], box[at + 2], box[at + 3], box[at + 4], color);
		}
		return new SingleMeshModel(mesh.build(), DfcCoreMeshes.material(WHITE, true, false));
	});

	private AMSMeshes() {}

	/// The mesh of the outer core sphere.
	public static HFRWavefrontObject outerSource() {
		return MESHES.get(OUTER);
	}

	public static Model sphere(int index) {
		// Keys past 6 are rejected here; the cache would otherwise build another shell model for
		// them.
		if (index < 0 || index > 6) throw new IllegalArgumentException("AMS sphere " + index);
		return SPHERES.get(index);
	}

	/// Emitter beam model: the straight column, or one arc segment.
	public static Model emitter(boolean straight) {
		// Key 1 is the straight column, and key 0 an arc segment.
		return BEAMS.get(straight ? 1 : 0);
	}

	public static Model stabilizer() {
		return BEAMS.get(2);
	}

	/// Emits the unit beam box, full bright, in the given colour; the pose gives it length and width.
	public static void emitBeam(PoseStack.Pose pose, VertexConsumer buffer, boolean horizontal, int argb) {
		float[] box = horizontal ? HORIZONTAL : VERTICAL;
		// Every corner is emitted in order at full brightness, each with its own normal, unlike
		// the Flywheel builder, which sets one normal per side.
		for (int at = 0; at < box.length; at += 8)
			Vertices.emit(buffer, pose, box[at], box[at + 1], box[at + 2], argb, box[at + 3], box[at + 4], LightTexture.FULL_BRIGHT,
					box[at + 5], box[at + 6], box[at + 7]);
	}

	/**
	 * The four long sides of the unit beam box, 8 floats per corner. Side s has its outward normal
	 * along +a, +b, -a, -b in turn, where a and b are the two cross axes.
	 */
	private static float[] box(boolean horizontal) {
		// 4 sides × 4 corners × 8 floats gives 128.
		float[] out = new float[4 * 4 * 8];
		int at = 0;
		// Cross-section corners in (a, b) order, walked counter-clockwise.
		float[][] ring = {{0.5F, -0.5F}, {0.5F, 0.5F}, {-0.5F, 0.5F}, {-0.5F, -0.5F}};
		for (int side = 0; side < 4; side++) {
			float[] from = ring[side];
			float[] to = ring[(side + 1) % 4];
			// The side's normal points through the middle of its edge.
			float na = (from[0] + to[0]), nb = (from[1] + to[1]);
			for (int corner = 0; corner < 4; corner++) {
				// Corners 0 and 3 sit at the edge's start and corners 1 and 2 at its end, with
				// along 0 for the first two and 1 for the last two. The order is start at 0, end
				// at 0, end at 1, start at 1, which goes round the side as one quad.
				float[] edge = corner == 0 || corner == 3 ? from : to;
				float along = corner < 2 ? 0F : 1F;
				// u follows the cross edge and v the length, so the texture spans each side
				// exactly once.
				float u = corner == 0 || corner == 3 ? 0F : 1F;
				// Horizontal boxes run along x with a, b on y, z; vertical ones along y with a, b
				// on x, z.
				out[at++] = horizontal ? along : edge[0];
				out[at++] = horizontal ? edge[0] : along;
				out[at++] = edge[1];
				out[at++] = u;
				out[at++] = along;
				// On horizontal boxes the normal's a component goes on y; on vertical boxes it
				// goes on x.
				out[at++] = horizontal ? 0F : na;
				out[at++] = horizontal ? na : 0F;
				out[at++] = nb;
			}
		}
		return out;
	}

	/// Every group of an OBJ mesh under one material, as one model.
	private static Model model(HFRWavefrontObject mesh, Material material) {
		// One configured mesh is made for each part that objParts returns, all under the given
		// material.
		ArrayList<Model.ConfiguredMesh> parts = new ArrayList<>(mesh.groups.length);
		for (MeshPart part : MeshPart.objParts(mesh, material)) parts.add(new Model.ConfiguredMesh(part.material(), part.mesh()));
		return new SimpleModel(parts);
	}
}
