/*
 * Builds and caches the debug black hole's geometry for both native and Flywheel drawing. load
 * reads the OBJ and checks that it holds exactly the expected groups. It then resolves their part
 * ids, creates the tinted render types and Flywheel models, and builds the jet quads in code.
 * parts returns the cached result keyed by the mesh id, so a renderer reload rebuilds everything.
 * lensPose and diskPose give the fixed transforms that place each shell and disk about the block
 * centre, while the jet vertices are built around the origin.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.RenderTextures;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.render.loader.HFRWavefrontObject;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.Set;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

/**
 * Geometry of the debug black hole: three tilted lens shells, an inner and an outer accretion disk
 * and two polar jets. Everything is posed about the block centre and never changes over time.
 */
public final class DebugBlackholeMeshes {
	public static final Identifier MESH = Identifier.parse("cytavo:models/cytavo/debug_blackhole.obj");
	public static final Identifier DISK = Identifier.parse("cytavo:textures/models/cytavo/null-noisemap.png");
	/// Jet length from the centre, and the jets' half width at the core and at the tip.
	private static final float JET_LENGTH = 6F;
	private static final float JET_BASE = 0.125F;
	private static final float JET_TIP = 0.75F;
	/// Jet colour at the core; it fades to transparent black at the tip.
	private static final int JET_CORE = 0xFFA0D0FF;

	/**
	 * ids of the three groups, the render types (tinted as the Flywheel instances are) and the
	 * models. beamVertices holds 8 floats (x, y, z, u, v, nx, ny, nz) per entry of beamColors.
	 */
	public record Parts(HFRWavefrontObject mesh, int lens, int outer, int inner,
			RenderType lensType, RenderType beamType, RenderType outerType, RenderType innerType,
			float[] beamVertices, int[] beamColors,
			Model lensModel, Model innerModel, Model outerModel, Model beamModel) {}

	/**
	 * Filled on the first call to parts and rebuilt after a renderer reload.
	 */
	private static final RendererReloadCache<Identifier, Parts> PARTS = new RendererReloadCache<>(DebugBlackholeMeshes::load);

	private DebugBlackholeMeshes() {}

	public static Parts parts() {
		return PARTS.get(MESH);
	}

	/**
	 * Lens i is turned 60° further about Y than the one before, tipped 30° about Z and half a
	 * block larger: scales 1.25, 1.75 and 2.25.
	 */
	public static Matrix4f lensPose(int index) {
		// Only three lens shells exist, so any other index throws instead of returning a pose.
		if (index < 0 || index > 2) throw new IllegalArgumentException("Debug black hole lens " + index);
		float scale = 1.25F + 0.5F * index;
		// JOML multiplies each step on the right, so a vertex is scaled first, then tipped about
		// Z, then turned about Y, and finally moved to the block centre.
		return new Matrix4f()
				.translation(0.5F, 0.5F, 0.5F)
				.rotateY((float) Math.toRadians(60 * index))
				.rotateZ((float) Math.toRadians(30))
				.scale(scale);
	}

	/// Both disks lie in the tilted equatorial plane; the outer one is twice as wide.
	public static Matrix4f diskPose(boolean outer) {
		// Scaling only X and Z widens the disk while its thickness stays that of the mesh. The X
		// tilt of 15° is applied after the scale.
		return new Matrix4f()
				.translation(0.5F, 0.5F, 0.5F)
				.rotateX((float) Math.toRadians(15))
				.scale(outer ? 6F : 3F, 1F, outer ? 6F : 3F);
	}

	private static Parts load(Identifier id) {
		HFRWavefrontObject mesh = Meshes.load(id);
		// The part lookups below go by name, so the mesh must hold exactly these three groups.
		if (mesh.groups.length != 3 || !Set.copyOf(mesh.getGroupNames()).equals(Set.of("Lens", "DiskOuter", "DiskInner")))
			throw new IllegalStateException("Unexpected debug black hole groups: " + mesh.getGroupNames());
		// The group check above guarantees that these three names resolve.
		int lens = mesh.partId("Lens");
		int outer = mesh.partId("DiskOuter");
		int inner = mesh.partId("DiskInner");
		float[] vertices = jetVertices();
		int[] colors = jetColors();
		// Lens and disk tints match the instance colours of DebugBlackholeVisual.
		RenderType lensType = DebugBlackholeRenderTypes.tinted(RenderTextures.WHITE, true, 1.0F, 0.35F, 0.127F, 1.0F);
		// The beam type is plain white because the jet colours come from each vertex.
		RenderType beamType = DebugBlackholeRenderTypes.tinted(RenderTextures.WHITE, false, 1F, 1F, 1F, 1F);
		RenderType outerType = DebugBlackholeRenderTypes.tinted(DISK, false, 0.75F, 0.75F, 0.75F, 1F);
		RenderType innerType = DebugBlackholeRenderTypes.tinted(DISK, false, 0.75F, 0.75F, 0.75F, 1F);
		// The builder is sized in quads: 16 vertices / 4 = 4 quads.
		PackedQuadMesh.Builder beam = PackedQuadMesh.builder(colors.length / 4);
		// Vertex i reads its 8-float record from index i × 8. Each quad's normal is set once from
		// its first corner, since all four corners of a plane share that normal.
		for (int i = 0; i < colors.length; i++) {
			int at = i * 8;
			if (i % 4 == 0) beam.normal(vertices[at + 5], vertices[at + 6], vertices[at + 7]);
			beam.vertex(vertices[at], vertices[at + 1], vertices[at + 2], vertices[at + 3], vertices[at + 4], colors[i]);
		}
		// The models follow the record's order of lens, inner, outer and beam, which differs from
		// the id order of lens, outer and inner.
		return new Parts(mesh, lens, outer, inner, lensType, beamType, outerType, innerType, vertices, colors,
				MeshPart.obj(mesh.groups[lens], mesh.smoothing(), DfcCoreMeshes.material(RenderTextures.WHITE, true, true)).model(),
				MeshPart.obj(mesh.groups[inner], mesh.smoothing(), DfcCoreMeshes.material(DISK, true, false)).model(),
				MeshPart.obj(mesh.groups[outer], mesh.smoothing(), DfcCoreMeshes.material(DISK, true, false)).model(),
				new SingleMeshModel(beam.build(), DfcCoreMeshes.material(RenderTextures.WHITE, true, false)));
	}

	/**
	 * Two jets, up and down, each made of two crossed planes (XY and ZY) that widen from the core
	 * to the tip: 2 × 2 quads × 4 corners × 8 floats = 128 floats. Corners 0 and 1 sit at the core,
	 * 2 and 3 at the tip.
	 */
	private static float[] jetVertices() {
		float[] out = new float[2 * 2 * 4 * 8];
		int at = 0;
		for (int jet = 0; jet < 2; jet++) {
			// Jet 0 points up along +y and jet 1 points down.
			float sign = jet == 0 ? 1F : -1F;
			for (int plane = 0; plane < 2; plane++) {
				for (int corner = 0; corner < 4; corner++) {
					boolean tip = corner >= 2;
					float half = tip ? JET_TIP : JET_BASE;
					// Corners 0 and 3 lie on the negative side, 1 and 2 on the positive one.
					float across = corner == 0 || corner == 3 ? -half : half;
					// For example, jet 1, plane 0, corner 2 gives x 0.75, y -6, z 0, u 1, v 1 and
					// normal (0, 0, 1).
					out[at++] = plane == 0 ? across : 0F;
					out[at++] = tip ? sign * JET_LENGTH : 0F;
					out[at++] = plane == 1 ? across : 0F;
					// u is 0 on the negative side and 1 on the positive side. v is 0 at the core
					// and 1 at the tip.
					out[at++] = corner == 0 || corner == 3 ? 0F : 1F;
					out[at++] = tip ? 1F : 0F;
					// The plane's normal: +z for the XY plane, +x for the ZY one.
					out[at++] = plane == 1 ? 1F : 0F;
					out[at++] = 0F;
					out[at++] = plane == 0 ? 1F : 0F;
				}
			}
		}
		return out;
	}

	private static int[] jetColors() {
		// One colour per vertex, in the same order as jetVertices.
		int[] colors = new int[2 * 2 * 4];
		// The two core corners of every quad get JET_CORE and the two tip corners get 0, which is
		// transparent black, so each jet fades along its length.
		for (int i = 0; i < colors.length; i++) colors[i] = i % 4 < 2 ? JET_CORE : 0;
		return colors;
	}
}
