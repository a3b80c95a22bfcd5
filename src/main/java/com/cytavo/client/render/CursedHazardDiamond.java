/*
 * Renders an NFPA hazard diamond as two batches of custom geometry. One batch uses the diamond
 * texture for the background and optional symbol; the other uses the digit texture for the
 * numbers. A number is split into decimal digits with `length` and `digit`, then spaced about its
 * centre with `offset`. Each digit is one quad sampling a five-texel cell. Every quad lies at
 * constant x with normal +x, pushed 0.002 forward so it sits in front of the background.
 */
package com.cytavo.client.render;

import com.hbm.client.render.FlatCutout;
import com.hbm.inventory.fluid.HazardSymbol;
import com.hbm.render.util.Vertices;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/// Draws an NFPA hazard diamond in the plane x = 0: the diamond background, its hazard symbol
/// and up to three numbers.
public final class CursedHazardDiamond {

	public static final Identifier NUMBERS = Identifier.parse("cytavo:textures/numbers.png");
	public static final Identifier DIAMOND = Identifier.parse("hbm:textures/models/misc/danger_diamond.png");
	public static final RenderType DIAMOND_TYPE = FlatCutout.culled(DIAMOND);
	private static final RenderType NUMBER_TYPE = FlatCutout.culled(NUMBERS);

	/// One pixel of the digit texture in texture coordinates.
	public static final float PIXEL = 1F / 64F;
	public static final float SCALE = 0.007194245F;
	/// Half width and half height of a drawn digit.
	public static final float WIDTH = 0.08057554F;
	public static final float HEIGHT = 0.10071943F;

	private CursedHazardDiamond() {
	}

	/**
	 * Counts decimal digits as floor(log10) + 1. For example, 120 gives 2 + 1 = 3. Zero and
	 * negative numbers give 1.
	 */
	public static int length(final int number) {
		return number > 0 ? (int)Math.log10(number) + 1 : 1;
	}

	/**
	 * Position counts from the ones place: for 120, position 0 gives 0 and position 2 gives 1.
	 */
	public static int digit(final int number, final int position) {
		return number / (int)Math.pow(10, position) % 10;
	}

	/**
	 * Centres the digits on zero with a spacing of one digit width (2 × WIDTH). For length 3,
	 * positions 0, 1 and 2 land at -2W, 0 and +2W.
	 */
	public static float offset(final int length, final int position) {
		return -WIDTH * (length - 1) + position * WIDTH * 2;
	}

	/// Submits the diamond and its symbol, then the health, fire and reactivity numbers; negative
	/// numbers are left out.
	public static void submit(final PoseStack pose, final SubmitNodeCollector collector, final int light,
			final int health, final int fire, final int react, final HazardSymbol symbol) {
		collector.submitCustomGeometry(pose, DIAMOND_TYPE, (matrix, buffer) -> {
			// One texel of the 256-texel diamond texture.
			final float T = 1F / 256F;
			// The diamond background.
			quad(matrix, buffer, light, 0xFFFFFFFF, 0, 0.5F, -0.5F, 0.5F, 0.5F, -0.5F, 0.5F, -0.5F, -0.5F,
					(128 + 16) * T, (0 + 45) * T, (133 - 128) * T, (229 - 45) * T);
			// The hazard symbol, slightly in front of the diamond.
			if (symbol != HazardSymbol.NONE) {
				final float size = 0.21223022F;
				final float y = -0.23741008F;
				// The symbol's cell is 59 texels square. u runs from cellX+59 at z = -size down to
				// cellX at z = +size.
				quad(matrix, buffer, light, 0xFFFFFFFF, 0.002F, size + y, -size,
						size + y, size, -size + y, size, -size + y, -size,
						(symbol.cellX + 59) * T, symbol.cellY * T, symbol.cellX * T, (symbol.cellY + 59) * T);
			}
		});
		// When all three numbers are negative, the second batch is skipped entirely.
		if (health < 0 && fire < 0 && react < 0) return;
		collector.submitCustomGeometry(pose, NUMBER_TYPE, (matrix, buffer) -> {
			// Health sits at +z, fire is raised by the same amount in y, and reactivity sits at
			// -z.
			number(matrix, buffer, light, health, 0.23741008F, 0F);
			number(matrix, buffer, light, fire, 0F, 0.23741008F);
			number(matrix, buffer, light, react, -0.23741008F, 0F);
		});
	}

	private static void number(final PoseStack.Pose pose, final VertexConsumer output, final int light,
			final int number, final float zOffset, final float yOffset) {
		// Negative values are skipped, so each number can be hidden independently.
		if (number < 0) return;
		final int length = length(number);
		for (int position = 0; position < length; position++) {
			// Digit d starts at texel 5d and samples a four-texel-wide cell: for 7, u runs from 39
			// down to 35, and v runs from 0 to 5.
			final int cell = digit(number, position) * 5;
			final float column = offset(length, position);
			quad(pose, output, light, 0xFF000000, 0.002F, HEIGHT + yOffset, -WIDTH + zOffset + column,
					HEIGHT + yOffset, WIDTH + zOffset + column, -HEIGHT + yOffset, WIDTH + zOffset + column,
					-HEIGHT + yOffset, -WIDTH + zOffset + column,
					(cell + 4) * PIXEL, 0F, cell * PIXEL, 5 * PIXEL);
		}
	}

	/**
	 * The first two vertices share v0 and the last two share v1, while u goes u0, u1, u1, u0, so
	 * the corner order sets the texture orientation.
	 */
	private static void quad(final PoseStack.Pose pose, final VertexConsumer output, final int light,
			final int color, final float offset, final float y0, final float z0, final float y1, final float z1,
			final float y2, final float z2, final float y3, final float z3,
			final float u0, final float v0, final float u1, final float v1) {
		vertex(pose, output, light, color, offset, y0, z0, u0, v0);
		vertex(pose, output, light, color, offset, y1, z1, u1, v0);
		vertex(pose, output, light, color, offset, y2, z2, u1, v1);
		vertex(pose, output, light, color, offset, y3, z3, u0, v1);
	}

	private static void vertex(final PoseStack.Pose pose, final VertexConsumer output, final int light,
			final int color, final float offset, final float y, final float z, final float u, final float v) {
		// x is fixed at `offset` and the normal is +x for every vertex.
		Vertices.emit(output, pose, offset, y, z, color, u, v, light, 1F, 0F, 0F);
	}
}
