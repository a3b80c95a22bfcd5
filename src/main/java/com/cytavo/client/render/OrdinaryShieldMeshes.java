/*
 * Builds, once at class load, a textured mesh of a shield's plate and handle from two
 * vanilla-style cubes on a 64 by 64 texture, converting them into position-and-uv groups for the
 * wavefront loader.
 */
package com.cytavo.client.render;

import com.hbm.render.loader.GroupObject;
import com.hbm.render.loader.HFRWavefrontObject;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

public final class OrdinaryShieldMeshes {
	private static final HFRWavefrontObject MESH = new HFRWavefrontObject("shield plate and handle", List.of(
			box("plate", 0, 0, -6f, -11f, -2f, 12f, 22f, 1f),
			box("handle", 26, 0, -1f, -3f, -1f, 2f, 6f, 6f)));

	private OrdinaryShieldMeshes() {}

	private static GroupObject box(String name, int u, int v, float x, float y, float z, float w, float h, float d) {
		ModelPart.Cube cube = new ModelPart.Cube(u, v, x, y, z, w, h, d, 0, 0, 0, false, 64, 64, EnumSet.allOf(Direction.class));
		// six faces, four vertices each, position and uv per vertex
		float[] data = new float[6 * 4 * 5];
		int index = 0;
		for (ModelPart.Polygon face : cube.polygons) {
			for (ModelPart.Vertex vertex : face.vertices()) {
				// Cube coordinates are in pixels; dividing by 16 gives blocks, so the 12 by 22 by
				// 1 plate spans 0.75 by 1.375 by 0.0625.
				data[index++] = vertex.x() / 16f;
				data[index++] = vertex.y() / 16f;
				data[index++] = vertex.z() / 16f;
				data[index++] = vertex.u();
				data[index++] = vertex.v();
			}
		}
		return GroupObject.ofPosUv(name, data);
	}

	public static HFRWavefrontObject mesh() { return MESH; }
}
