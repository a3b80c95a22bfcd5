/*
 * Builds, each frame, a camera-facing textured quad for every block column near the viewer where a
 * fallout field has positive strength, and packs corners, texture coordinates and colour into flat
 * arrays. capture walks the square of columns around the view entity and clips each column between
 * its sky height and the viewer's vertical range. It orients each quad from a precomputed
 * perpendicular table and scrolls its texture with game time. The returned Frame is replayed by
 * emit into a vertex consumer, four vertices per column, in capture order.
 */
package com.cytavo.client.render;

import com.hbm.render.util.Vertices;
import com.hbm.util.ChunkUtil;
import com.cytavo.handler.fallout.FalloutField;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public final class FalloutWeatherColumns {
	/**
	 * Unit vectors perpendicular to the horizontal direction from the table centre (16,16) to each
	 * cell, so a quad laid along them faces the centre; the centre cell stays zero and capture
	 * handles it separately.
	 */
	private static final float[] RAIN_X = new float[32 * 32];
	private static final float[] RAIN_Z = new float[32 * 32];

	static {
		for (int z = 0; z < 32; ++z) {
			for (int x = 0; x < 32; ++x) {
				float dx = x - 16;
				float dz = z - 16;
				if (dx == 0 && dz == 0) continue;
				float length = (float) Math.sqrt(dx * dx + dz * dz);
				RAIN_X[z * 32 + x] = -dz / length;
				RAIN_Z[z * 32 + x] = dx / length;
			}
		}
	}

	private FalloutWeatherColumns() {
	}

	/// Captures the fallout columns around the view entity for this frame.
	public static Frame capture(
		ClientLevel level,
		Entity view,
		CameraRenderState camera,
		FalloutField field,
		long fieldAge,
		long tick,
		float partialTick,
		int radius
	) {
		// The radius bound keeps every offset inside the 32 by 32 table: offsets of -10..10 map to
		// cells 6..26.
		if (radius < 5 || radius > 10) throw new IllegalArgumentException("Fallout weather radius outside source bounds");
		// Strength is doubled density, square-rooted and capped at 1; density 0.125 gives 0.25,
		// then 0.5.
		float rain = (float)(field.density(fieldAge) * 2.0f);
		rain = (float)Math.min(Math.pow(rain, 0.5), 1.0);
		int side = radius * 2 + 1;
		// Ten floats per column: bottom corner xyz, top corner xyz, then u0, v0, u1, v1.
		float[] columns = new float[side * side * 10];
		int[] colors = new int[side * side];
		int count = 0;
		int originX = Mth.floor(view.getX());
		int originY = Mth.floor(view.getY());
		int originZ = Mth.floor(view.getZ());
		float timeSeed = tick + partialTick;
		Random random = new Random();
		BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
		for (int z = originZ - radius; z <= originZ + radius; ++z) {
			for (int x = originX - radius; x <= originX + radius; ++x) {
				double distance = field.distanceMultiplier(x + 0.5, z + 0.5);
				if (distance <= 0 || rain <= 0) continue;
				LevelChunk chunk = ChunkUtil.chunkIfLoaded(level, position.set(x, 50, z));
				if (chunk == null) continue;
				// The column starts one block above the highest motion-blocking block. With the
				// viewer at y 64, radius 8 and that block at 79, both bounds clamp to 80 and the
				// column is skipped.
				int sky = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15) + 1;
				int minY = Math.max(originY - radius, sky);
				int maxY = Math.max(originY + radius, sky);
				if (minY == maxY) continue;
				// Example: a column 3 east and 2 north of the viewer gives 14 * 32 + 19 = 467.
				int rainIndex = (z - originZ + 16) * 32 + x - originX + 16;
				// Half-width offsets, so the quad spans one block.
				float xf = RAIN_X[rainIndex] * 0.5f;
				float zf = RAIN_Z[rainIndex] * 0.5f;
				// The viewer's own column maps to the zero centre entry, so its orientation comes
				// from the eye's offset inside the block instead.
				if (x == originX && z == originZ) {
					double cx = x + 0.5 - view.getX(), cz = z + 0.5 - view.getZ();
					double length = Math.sqrt(cx * cx + cz * cz);
					if (length != 0) {
						xf = (float)(-cz / length * 0.5);
						zf = (float)(cx / length * 0.5);
					} else {
						// Eye exactly at the column centre: orient the quad along the camera's horizontal right axis.
						float rx = camera.viewRotationMatrix.m00(), rz = camera.viewRotationMatrix.m20();
						float dist = rx * rx + rz * rz;
						// When the first pair has no horizontal part, the second row's x and z are
						// used instead; either pair is then scaled to length 0.5.
						if (dist == 0) {
							rx = camera.viewRotationMatrix.m01();
							rz = camera.viewRotationMatrix.m21();
							dist = rx * rx + rz * rz;
						}
						float scale = 0.5f / (float)Math.sqrt(dist);
						xf = rx * scale;
						zf = rz * scale;
					}
				}
				// Reseeding by column coordinates gives each column the same random draws every
				// frame, so only the time terms move its texture.
				random.setSeed(x * x * 3121 + x * 45238971 ^ z * z * 418711 + z * 13761);
				// Repeats every 512 ticks, running from 0 to 1.
				float loop = ((tick & 0x1ff) + partialTick) / 512.0f;
				float texture0 = random.nextFloat() + timeSeed * 0.01f * (float)random.nextGaussian();
				float fall = random.nextFloat() + timeSeed * (float)random.nextGaussian() * 0.001f;
				// Horizontal distance in units of radius. Alpha is 0.8 at the viewer, 0.5 at one
				// radius and 0.2 at the square's corners, before it is scaled by strength and the
				// field's distance multiplier.
				float distance2 = (float)Math.sqrt((x + 0.5 - view.getX()) * (x + 0.5 - view.getX()) + (z + 0.5 - view.getZ()) * (z + 0.5 - view.getZ())) / radius;
				float alpha = (1.0f - distance2 * distance2) * 0.3f + 0.5f;
				alpha *= (float)(rain * distance);
				int i = count * 10;
				columns[i] = (float)(x - xf + 0.5 - camera.pos.x);
				// Positions are stored relative to the camera position; the view rotation is
				// applied later by the renderer.
				columns[i + 1] = (float)(minY - camera.pos.y);
				columns[i + 2] = (float)(z - zf + 0.5 - camera.pos.z);
				columns[i + 3] = (float)(x + xf + 0.5 - camera.pos.x);
				columns[i + 4] = (float)(maxY - camera.pos.y);
				columns[i + 5] = (float)(z + zf + 0.5 - camera.pos.z);
				columns[i + 6] = texture0;
				// Dividing height by 4 repeats the texture every four blocks.
				columns[i + 7] = minY / 4.0f + loop + fall;
				columns[i + 8] = texture0 + 1;
				columns[i + 9] = maxY / 4.0f + loop + fall;
				// Alpha goes into the top byte over white RGB; alpha 0.5 gives 127, so 0x7FFFFFFF.
				colors[count++] = (int)(alpha * 255) << 24 | 0x00FFFFFF;
			}
		}
		return new Frame(count, columns, colors);
	}

	public record Frame(int count, float[] columns, int[] colors) {
		/**
		 * Only the first count entries are read. The bottom edge runs from corner 0 to corner 1,
		 * then the top edge runs back.
		 */
		public void emit(PoseStack.Pose pose, VertexConsumer consumer) {
			for (int i = 0; i < count; ++i) {
				int base = i * 10;
				float x0 = columns[base], y0 = columns[base + 1], z0 = columns[base + 2];
				float x1 = columns[base + 3], y1 = columns[base + 4], z1 = columns[base + 5];
				float u0 = columns[base + 6], v0 = columns[base + 7], u1 = columns[base + 8], v1 = columns[base + 9];
				vertex(consumer, pose, x0, y0, z0, u0, v0, colors[i]);
				vertex(consumer, pose, x1, y0, z1, u1, v0, colors[i]);
				vertex(consumer, pose, x1, y1, z1, u1, v1, colors[i]);
				vertex(consumer, pose, x0, y1, z0, u0, v1, colors[i]);
			}
		}

		private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z, float u, float v, int colour) {
			Vertices.emit(consumer, pose, x, y, z, colour, u, v, 0, 0, 1, 0);
		}
	}
}
