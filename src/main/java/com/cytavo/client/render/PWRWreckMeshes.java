/*
 * Loads each wreck mesh once per name, splits its groups into parts tagged with the block face
 * whose sprite they use, and derives a two-sided copy of the geometry and a bounding box per
 * facing. The renderer draws parts by id from the source mesh, while runtime and repeating decide
 * from the display and the mesh name whether that per-frame path is needed at all.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.render.loader.GroupObject;
import com.hbm.render.loader.HFRWavefrontObject;
import com.cytavo.blockentity.machine.pwr.PWRWreckBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRWreckGeometry;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

public final class PWRWreckMeshes {
	/**
	 * face is null for parts skinned with the particle sprite instead of a block face.
	 */
	public record Part(int id, @Nullable Direction face) {}

	public record Loaded(HFRWavefrontObject source, HFRWavefrontObject twoSided, List<Part> parts, AABB[] bounds) {}

	private static final RendererReloadCache<String, Loaded> CACHE = new RendererReloadCache<>(PWRWreckMeshes::load);
	private PWRWreckMeshes() {}
	public static Loaded get(PWRWreckGeometry.Variant variant) { return CACHE.get(variant.mesh()); }
	/**
	 * True when the wreck is scorched or its mesh repeats, so scorch 0 with stone_slight_0 is
	 * still true.
	 */
	public static boolean runtime(PWRWreckGeometry.Variant variant, PWRWreckBlockEntity.Display display) { return display.scorch() > 0 || repeating(variant); }
	public static boolean repeating(PWRWreckGeometry.Variant variant) {
		return switch (variant.mesh()) {
			case "stone_slight_0", "stone_slight_1", "stone_rubble_2" -> true;
			default -> false;
		};
	}

	private static Loaded load(String name) {
		HFRWavefrontObject source = Meshes.flatShaded(Meshes.load(Identifier.parse("cytavo:models/cytavo/pwrwreck/" + name + ".obj")));
		List<Part> parts = new ArrayList<>();
		List<String> names = Arrays.stream(source.groups).map(group -> group.name).toList();
		// Group names pick the split: FRONT means six faces, BOTTOM means bottom, top and sides,
		// TOP means top and sides, and otherwise every group is its own faceless part.
		if (names.contains("FRONT")) {
			String[] ordered = { "FRONT", "RIGHT", "BACK", "LEFT", "BOTTOM", "TOP" };
			Direction[] faces = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.DOWN, Direction.UP };
			for (int i = 0; i < ordered.length; i++) parts.add(new Part(source.partId(ordered[i]), faces[i]));
		} else if (names.contains("BOTTOM")) {
			parts.add(new Part(source.partId("BOTTOM"), Direction.DOWN));
			parts.add(new Part(source.partId("TOP"), Direction.UP));
			parts.add(new Part(source.partId("SIDE"), null));
		} else if (names.contains("TOP")) {
			parts.add(new Part(source.partId("TOP"), Direction.UP));
			parts.add(new Part(source.partId("SIDE"), null));
		} else for (int i = 0; i < source.groups.length; i++) parts.add(new Part(i, null));
		// Every group must belong to exactly one part, so a group named twice or left out fails
		// the load.
		boolean[] claimed = new boolean[source.groups.length];
		for (Part part : parts) {
			if (claimed[part.id()]) throw new IllegalArgumentException("Duplicate PWR wreck part " + source.source + " " + part.id());
			claimed[part.id()] = true;
		}
		for (int i = 0; i < claimed.length; i++) if (!claimed[i]) throw new IllegalArgumentException("Unclaimed PWR wreck part " + source.source + " " + source.groups[i].name);
		// Append every quad again with reversed winding and flipped normals so both sides are drawn.
		ArrayList<GroupObject> groups = new ArrayList<>(source.groups.length);
		for (GroupObject group : source.groups) {
			// quads(true) yields 8 floats per vertex and 32 per quad, position first; merged holds
			// the originals and then a mirrored copy of each quad.
			float[] position = group.quads(true);
			float[] merged = new float[position.length * 2];
			float[] generatedNormals = new float[position.length / 32 * 6];
			System.arraycopy(position, 0, merged, 0, position.length);
			for (int vertex = 0; vertex < position.length; vertex += 32) {
				// Each mirrored quad takes source vertices in the order 2, 1, 0, 3, which reverses
				// its winding.
				for (int out = 0; out < 4; out++) System.arraycopy(position, vertex + (out == 3 ? 3 : 2 - out) * 8, merged, position.length + vertex + out * 8, 8);
				float edgeAx = position[vertex + 8] - position[vertex], edgeAy = position[vertex + 9] - position[vertex + 1], edgeAz = position[vertex + 10] - position[vertex + 2];
				float edgeBx = position[vertex + 16] - position[vertex], edgeBy = position[vertex + 17] - position[vertex + 1], edgeBz = position[vertex + 18] - position[vertex + 2];
				// The normal is the cross product of edges v1-v0 and v2-v0: v0 (0,0,0), v1
				// (1,0,0), v2 (1,1,0) give (0,0,1), and the mirrored quad gets (0,0,-1).
				float normalX = edgeAy * edgeBz - edgeAz * edgeBy, normalY = edgeAz * edgeBx - edgeAx * edgeBz, normalZ = edgeAx * edgeBy - edgeAy * edgeBx;
				float normalLength = (float)Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
				// A near-zero length is left undivided so degenerate quads don't produce NaN.
				if (normalLength < 1.0E-6F) normalLength = 1;
				// One normal per quad: originals fill the first half of generatedNormals and
				// mirrored quads the second, matching the order in merged.
				int normal = vertex / 32 * 3, mirroredNormal = generatedNormals.length / 2 + normal;
				generatedNormals[normal] = normalX / normalLength;
				generatedNormals[normal + 1] = normalY / normalLength;
				generatedNormals[normal + 2] = normalZ / normalLength;
				generatedNormals[mirroredNormal] = -generatedNormals[normal];
				generatedNormals[mirroredNormal + 1] = -generatedNormals[normal + 1];
				generatedNormals[mirroredNormal + 2] = -generatedNormals[normal + 2];
			}
			groups.add(new GroupObject(group.name, merged, generatedNormals));
		}
		// Boxes come from the source vertices posed for each of the six facings and are indexed by
		// Direction ordinal.
		AABB[] bounds = new AABB[6];
		Vector3f vector = new Vector3f();
		for (Direction facing : Direction.VALUES) {
			Matrix4f pose = PWRWreckPose.apply(new Matrix4f(), facing);
			double minimumX = Double.POSITIVE_INFINITY, minimumY = minimumX, minimumZ = minimumX;
			double maximumX = Double.NEGATIVE_INFINITY, maximumY = maximumX, maximumZ = maximumX;
			for (GroupObject group : source.groups) {
				float[] position = group.quads(true);
				for (int vertex = 0; vertex < position.length; vertex += 8) {
					pose.transformPosition(vector.set(position[vertex], position[vertex + 1], position[vertex + 2]));
					minimumX = Math.min(minimumX, vector.x); minimumY = Math.min(minimumY, vector.y); minimumZ = Math.min(minimumZ, vector.z);
					maximumX = Math.max(maximumX, vector.x); maximumY = Math.max(maximumY, vector.y); maximumZ = Math.max(maximumZ, vector.z);
				}
			}
			bounds[facing.ordinal()] = new AABB(minimumX, minimumY, minimumZ, maximumX, maximumY, maximumZ);
		}
		// List.copyOf makes parts unmodifiable, so callers can't change a cached result.
		return new Loaded(source, new HFRWavefrontObject(source.source, groups), List.copyOf(parts), bounds);
	}
}
