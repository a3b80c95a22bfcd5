/*
 * Builds the map from offsets relative to the core to the block role each position needs. The map
 * holds a two-layer disc floor with mechanical layers between, a coil box and air shaft at the
 * centre, and one ring of hull, support and blades for every chamber radius. Later puts overwrite
 * earlier ones, so the order of the passes decides each position's final role.
 */
package com.cytavo.blockentity.machine.apr;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import net.minecraft.core.BlockPos;

/** Block roles keyed by offset from the core. */
final class APRRequirements {

	static final byte SUPPORT = 0;
	static final byte HULL = 1;
	static final byte HULL_ASSEMBLED = 2;
	static final byte PLATING = 3;
	static final byte PLATING_DARK = 4;
	static final byte BLADES = 5;
	static final byte MECHANICAL = 6;
	static final byte COIL = 7;
	static final byte AIR = 8;
	static final byte OUTLET = 9;

	private APRRequirements() { }

	static void rebuild(Long2ByteOpenHashMap requirements, int[] radii) {
		requirements.clear();
		// -1 marks an offset that is not part of the structure; it cannot be a role, since SUPPORT
		// is 0.
		requirements.defaultReturnValue((byte)-1);
		if (radii.length == 0) return;
		int largest = radii[radii.length - 1];
		for (int x = -largest; x <= largest; x++) for (int z = -largest; z <= largest; z++) {
			// Keeps only columns inside the circle of the largest radius.
			if (Math.sqrt((double)x * x + (double)z * z) > largest) continue;
			byte role = (x == 0 || z == 0) ? PLATING_DARK : PLATING;
			// The centre of the y -5 layer becomes the outlet, five below the core.
			if (x == 0 && z == 0) role = OUTLET;
			requirements.put(BlockPos.asLong(x, -1, z), role);
			requirements.put(BlockPos.asLong(x, -2, z), MECHANICAL);
			requirements.put(BlockPos.asLong(x, -3, z), MECHANICAL);
			requirements.put(BlockPos.asLong(x, -4, z), MECHANICAL);
			requirements.put(BlockPos.asLong(x, -5, z), role);
		}
		// Coils ring the central 3 by 3 column in layers -1 to -4, overwriting the disc roles
		// placed there.
		for (int x = -1; x <= 1; x++) for (int y = -1; y >= -4; y--) {
			requirements.put(BlockPos.asLong(x, y, 2), COIL);
			requirements.put(BlockPos.asLong(x, y, -2), COIL);
		}
		for (int z = -1; z <= 1; z++) for (int y = -1; y >= -4; y--) {
			requirements.put(BlockPos.asLong(2, y, z), COIL);
			requirements.put(BlockPos.asLong(-2, y, z), COIL);
		}
		// Written after the coils, so the inner 3 by 3 shaft is air.
		for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) for (int y = -1; y >= -4; y--)
			requirements.put(BlockPos.asLong(x, y, z), AIR);
		// Each chamber draws four hull circles from y -1 to -4 around its radius, then a ring at
		// the radius itself from y 0 to -5 whose inner layers are blades.
		for (int radius : radii) {
			circle(requirements, radius + 0.5, -1, 3, false);
			circle(requirements, radius - 0.5, -1, 3, false);
			circle(requirements, radius + 1, -1, 3, false);
			circle(requirements, radius - 1, -1, 3, false);
			circle(requirements, radius, 0, 5, true);
		}
	}

	private static void circle(Long2ByteOpenHashMap requirements, double radius, int y, int depth, boolean blades) {
		// Samples one quadrant with about a quarter of the circumference as the step count, then
		// mirrors into four quadrants. Radius 6 gives floor(9.42) = 9 slices, which is 10 points.
		double slices = Math.floor(radius * 2 * Math.PI / 4);
		for (int i = 0; i <= slices; i++) {
			double angle = Math.toRadians(i / slices * 90);
			double flat = radius - 0.25;
			int x = (int)Math.floor(0.5 - Math.sin(angle) * flat);
			int z = (int)Math.floor(0.5 - Math.cos(angle) * flat);
			// Points on an axis become SUPPORT, the role a fluid port must occupy to resolve.
			byte surface = (x == 0 || z == 0) ? SUPPORT : HULL_ASSEMBLED;
			for (int offset = 0; offset >= -depth; offset--) {
				// Only the top and bottom layers of a blade ring keep the surface role.
				byte role = blades && offset < 0 && offset > -depth ? BLADES : surface;
				requirements.put(BlockPos.asLong(x, y + offset, z), role);
				requirements.put(BlockPos.asLong(-x, y + offset, z), role);
				requirements.put(BlockPos.asLong(x, y + offset, -z), role);
				requirements.put(BlockPos.asLong(-x, y + offset, -z), role);
			}
		}
	}
}
