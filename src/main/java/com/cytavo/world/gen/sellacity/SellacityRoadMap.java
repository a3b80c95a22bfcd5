package com.cytavo.world.gen.sellacity;

import java.util.Random;

/**
 * Road network: each 140x140 page is a 20x20 grid of 7-wide cells, each holding a road
 * along x or z, with connecting roads where neighbouring cells differ. Pages are seeded
 * from the world seed and cached.
 */
public final class SellacityRoadMap {
	/** Page edge length. */
	public static final int SIZE = 140;
	/**
	 * Cell edge length; 20 cells of 7 make one 140-block page.
	 */
	public static final int WIDTH = 7;

	private final long worldSeed;
	private final long oddX;
	private final long oddZ;

	// Cache of four pages.
	private final long[] keys = new long[4];
	private final byte[] pages = new byte[4 * SIZE * SIZE];
	private int valid;

	/** One road piece: kind 0 crossing, 1 T junction, 2 corner, 3 straight; turns is the rotation. */
	public record Cell(int kind, int turns) { }

	public SellacityRoadMap(long worldSeed, int dimensionSalt) {
		this.worldSeed = worldSeed;
		Random random = new Random(worldSeed + dimensionSalt);
		// Clearing the low bit and adding 1 always gives an odd value, negatives included: -3
		// gives -1, 4 gives 5.
		this.oddX = random.nextLong() / 2 * 2 + 1;
		this.oddZ = random.nextLong() / 2 * 2 + 1;
	}

	/** 1 where there is road, 0 elsewhere. */
	public int at(int x, int z) {
		int tileX = Math.floorDiv(x, SIZE);
		int tileZ = Math.floorDiv(z, SIZE);
		int slot = (tileX & 1) | ((tileZ & 1) << 1);
		long key = ((long) tileX << 32) | (tileZ & 0xffffffffL);
		int index = Math.floorMod(x, SIZE) + Math.floorMod(z, SIZE) * SIZE;
		synchronized (this) {
			if ((this.valid & (1 << slot)) != 0 && this.keys[slot] == key)
				return this.pages[slot * SIZE * SIZE + index];
		}
		byte[] page = this.page(tileX, tileZ);
		synchronized (this) {
			System.arraycopy(page, 0, this.pages, slot * SIZE * SIZE, SIZE * SIZE);
			this.keys[slot] = key;
			this.valid |= 1 << slot;
		}
		return page[index];
	}

	/** One page, x varying fastest. */
	public byte[] page(int tileX, int tileZ) {
		Random random = new Random((tileX * this.oddX + tileZ * this.oddZ) ^ this.worldSeed);
		int count = 20;
		byte[] cells = new byte[count * count];
		for (int i = 0; i < cells.length; i++)
			cells[i] = (byte) random.nextInt(2);
		byte[] road = new byte[SIZE * SIZE];
		for (int x = 0; x < count; x++) {
			for (int z = 0; z < count; z++) {
				int absX = x * WIDTH;
				int absZ = z * WIDTH;
				int index = x + z * count;
				if (cells[index] == 0) {
					for (int road1 = 0; road1 < WIDTH; road1++)
						road[absX + road1 + (absZ + 3) * SIZE] = 1;
					// The connecting road lies on the first column of the next cell. For the last
					// cell it would be column 140, which setRoad drops.
					if (x + 1 >= count || cells[index + 1] != cells[index])
						for (int road1 = 0; road1 < WIDTH; road1++)
							setRoad(road, absX + WIDTH, absZ + road1);
					// At x == 0 the western edge is always drawn.
					if (x == 0 || cells[index - 1] != cells[index])
						for (int road1 = 0; road1 < WIDTH; road1++)
							setRoad(road, absX, absZ + road1);
				}
				else {
					for (int road1 = 0; road1 < WIDTH; road1++)
						road[absX + 3 + (absZ + road1) * SIZE] = 1;
					if (z + 1 >= count || cells[index + count] != cells[index])
						for (int road1 = 0; road1 < WIDTH; road1++)
							setRoad(road, absX + road1, absZ + WIDTH);
					if (z == 0 || cells[index - count] != cells[index])
						for (int road1 = 0; road1 < WIDTH; road1++)
							setRoad(road, absX + road1, absZ);
				}
			}
		}
		return road;
	}

	private static void setRoad(byte[] road, int x, int z) {
		// Only the upper bound is checked; callers pass nothing below zero.
		if (x >= SIZE || z >= SIZE)
			return;
		road[x + z * SIZE] = 1;
	}

	/** The road piece at the given position, or null off-road. */
	public Cell cell(int x, int z) {
		// Neighbours may lie on another page, and each lookup can refill the cache.
		if (this.at(x, z) == 0)
			return null;
		boolean north = this.at(x, z - 1) == 1;
		boolean south = this.at(x, z + 1) == 1;
		boolean west = this.at(x - 1, z) == 1;
		boolean east = this.at(x + 1, z) == 1;
		return junction(north, south, west, east);
	}

	/** Picks the piece kind and rotation from the connected neighbours. */
	public static Cell junction(boolean north, boolean south, boolean west, boolean east) {
		// Order matters: the four-way first, then T junctions and corners. Dead ends and isolated
		// cells fall through to a straight piece, rotated 1 when west or east is set.
		if (north && south && west && east)
			return new Cell(0, 0);
		if (south && west && east)
			return new Cell(1, 0);
		if (north && west && east)
			return new Cell(1, 2);
		if (north && west && south)
			return new Cell(1, 1);
		if (north && east && south)
			return new Cell(1, 3);
		if (south && east)
			return new Cell(2, 0);
		if (north && west)
			return new Cell(2, 2);
		if (west && south)
			return new Cell(2, 1);
		if (north && east)
			return new Cell(2, 3);
		return new Cell(3, west || east ? 1 : 0);
	}
}
