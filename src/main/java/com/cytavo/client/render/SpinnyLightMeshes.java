/*
 * Supplies the spinning light's geometry and per-frame values: a validated, lazily cached OBJ
 * model, dye-based packed colors, a tick-driven angle, a facing pose and precomputed cone
 * vertices. reload drops the cached model so the next parts() call loads it again.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.hbm.render.loader.HFRWavefrontObject;
import com.hbm.util.GameTime;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;

import org.joml.Matrix4f;

public final class SpinnyLightMeshes {
	public static final Identifier MODEL = Identifier.parse("cytavo:models/spinny_light.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/block/spinnylight.png");
	public static final int SIDES = 12;

	/**
	 * Volatile so a model set by one thread is seen by others; racing callers may each load, and
	 * the last write wins.
	 */
	private static volatile Parts parts;
	private static final float[] CONES = cones();

	private SpinnyLightMeshes() {}

	public record Parts(HFRWavefrontObject model, int rotor, int dome) {}

	public static Parts parts() {
		var loaded = parts;
		if (loaded == null) {
			var model = Meshes.load(MODEL);
			// The OBJ must hold exactly the groups base, light and dome, with light used as the
			// rotor; any other set throws instead of being cached.
			if (model.groups.length != 3 ||
					!Set.copyOf(model.getGroupNames()).equals(Set.of("base", "light", "dome")))
				throw new IllegalStateException("Unexpected SpinnyLight OBJ groups: " + model.getGroupNames());
			model.partId("base");
			loaded = new Parts(model, model.partId("light"), model.partId("dome"));
			parts = loaded;
		}
		return loaded;
	}

	public static void reload() {
		parts = null;
	}

	public static int color(DyeColor dye, float alpha) {
		int rgb = dye.getTextureDiffuseColor();
		return ARGB.colorFromFloat(alpha, (rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f);
	}

	public static int squaredColor(DyeColor dye, float alpha, boolean cone) {
		int rgb = cone && dye == DyeColor.RED ? 0xFF0000 : dye.getTextureDiffuseColor();
		float r = (rgb >> 16 & 0xFF) / 255f;
		float g = (rgb >> 8 & 0xFF) / 255f;
		float b = (rgb & 0xFF) / 255f;
		// Squaring darkens mid tones, e.g. 0.5 becomes 0.25; red cones use pure 0xFF0000 in place
		// of the dye's red.
		return ARGB.colorFromFloat(alpha, r * r, g * g, b * b);
	}

	public static float angle(boolean powered, long start, float partial) {
		return angle(powered, start, GameTime.ticks(), partial);
	}

	public static float angle(boolean powered, long start, long ticks, float partial) {
		// Turns 12 degrees per tick: 35 ticks since start plus partial 0.5 gives 426, which wraps
		// to 66; an unpowered light stays at 0.
		float time = powered ? (ticks - start) % 10000L + partial : 0f;
		return time * 12f % 360f;
	}

	public static Matrix4f pose(Direction facing) {
		// Centers on the block and turns the model's up axis toward facing (UP needs no turn, WEST
		// uses 3π/2). It then drops half a block onto the face opposite facing.
		var pose = new Matrix4f().translate(.5f, .5f, .5f);
		switch (facing) {
			case DOWN -> pose.rotateX(Mth.PI);
			case NORTH -> pose.rotateY(Mth.PI).rotateX(Mth.HALF_PI);
			case SOUTH -> pose.rotateX(Mth.HALF_PI);
			case WEST -> pose.rotateY(4.712389f).rotateX(Mth.HALF_PI);
			case EAST -> pose.rotateY(Mth.HALF_PI).rotateX(Mth.HALF_PI);
			default -> {}
		}
		return pose.translate(0f, -.5f, 0f);
	}

	public static float[] coneVertices() {
		// Returns the shared array itself, so callers must not write to it.
		return CONES;
	}

	public static PackedQuadMesh coneMesh() {
		var mesh = PackedQuadMesh.builder(SIDES * 2);
		for (int at = 0; at < CONES.length; at += 4)
			mesh.vertex(CONES[at], CONES[at + 1], CONES[at + 2], 0, 0, CONES[at + 3] > 0 ? -1 : 0);
		return mesh.build();
	}

	private static float[] cones() {
		float[] ring = new float[3 + SIDES * 3];
		ring[1] = .1708f;
		float turn = .5235988f;
		// Starting at y 3 and rotating π/6 per step, 12 steps close a radius-3 circle in the y-z
		// plane at x 5, lifted 0.1708 like the apex.
		double c = Mth.cos(turn), s = Mth.sin(turn), y = 3, z = 0;
		for (int i = 0; i < SIDES; i++) {
			double ny = y * c + z * s;
			z = z * c - y * s;
			y = ny;
			ring[(i + 1) * 3] = 5;
			ring[(i + 1) * 3 + 1] = (float)y + .1708f;
			ring[(i + 1) * 3 + 2] = (float)z;
		}
		float[] output = new float[SIDES * 2 * 4 * 4];
		int at = 0;
		// Builds two cones, mirrored in x. Each side is apex, rim point and next rim point twice,
		// a quad that draws as a triangle, giving 2 × 12 × 4 vertices of 4 floats.
		for (int mirror = -1; mirror <= 1; mirror += 2) {
			for (int i = 1; i <= SIDES; i++) {
				at = vertex(output, at, 0, .1708f, 0, 1);
				at = vertex(output, at, ring[i * 3] * mirror, ring[i * 3 + 1], ring[i * 3 + 2], 0);
				int next = i == SIDES ? 1 : i + 1;
				at = vertex(output, at, ring[next * 3] * mirror, ring[next * 3 + 1], ring[next * 3 + 2], 0);
				at = vertex(output, at, ring[next * 3] * mirror, ring[next * 3 + 1], ring[next * 3 + 2], 0);
			}
		}
		return output;
	}

	private static int vertex(float[] output, int at, float x, float y, float z, float alpha) {
		output[at++] = x;
		output[at++] = y;
		output[at++] = z;
		output[at++] = alpha;
		return at;
	}
}
