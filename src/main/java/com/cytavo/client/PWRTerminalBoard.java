/*
 * Turns a set of grid cells into border blits: each side of an occupied cell that faces an empty
 * cell puts an Edge of four quadrant tiles into that empty cell, with the tiles picked by which
 * nearby cells are empty. The Edges are then flattened to STRIDE ints per quadrant on an 18-pixel
 * grid.
 */
package com.cytavo.client;

import com.cytavo.blockentity.machine.pwr.PWRMenuView;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongListIterator;

import java.util.List;

public final class PWRTerminalBoard {
	/**
	 * Ints per blit: x, y, u, v, width and height, in the order emit writes them.
	 */
	public static final int STRIDE = 6;

	/**
	 * Atlas source of one 9-pixel quadrant; an x or y of -1 with a size of 10 overlaps the
	 * neighbouring quadrant by a pixel.
	 */
	private record Tile(int width, int height, int u, int v, int x, int y) {
	}

	private record Edge(Tile lu, Tile ru, Tile ld, Tile rd) {
	}

	private PWRTerminalBoard() {
	}

	public static int[] blits(List<PWRMenuView.Cell> cells, int minX, int minZ) {
		LongLinkedOpenHashSet occupied = new LongLinkedOpenHashSet();
		for (PWRMenuView.Cell cell : cells)
			occupied.add(key(cell.x(), cell.z()));
		Long2ObjectLinkedOpenHashMap<Edge> edges = new Long2ObjectLinkedOpenHashMap<>();
		for (LongListIterator iterator = occupied.iterator(); iterator.hasNext();) {
			long position = iterator.nextLong();
			int x = (int)(position >> 32), z = (int)position;
			for (int direction = 0; direction < 4; direction++) {
				// Direction 0 steps +z, 1 steps -x, 2 steps -z and 3 steps +x; (rx, rz) is the
				// right-hand side, so facing +z the right is -x.
				int dx = direction == 1 ? -1 : direction == 3 ? 1 : 0;
				int dz = direction == 0 ? 1 : direction == 2 ? -1 : 0;
				int rx = -dz, rz = dx;
				int fx = x + dx, fz = z + dz;
				if (occupied.contains(key(fx, fz)))
					continue;
				// True means empty; Down is behind the occupied cell, Up is beside the front cell
				// and TwoUp is two steps out, each on the named side.
				boolean right = !occupied.contains(key(x + rx, z + rz));
				boolean left = !occupied.contains(key(x - rx, z - rz));
				boolean rightDown = !occupied.contains(key(x - dx + rx, z - dz + rz));
				boolean leftDown = !occupied.contains(key(x - dx - rx, z - dz - rz));
				boolean rightUp = !occupied.contains(key(fx + rx, fz + rz));
				boolean leftUp = !occupied.contains(key(fx - rx, fz - rz));
				boolean rightTwoUp = !occupied.contains(key(fx + rx * 2, fz + rz * 2));
				boolean leftTwoUp = !occupied.contains(key(fx - rx * 2, fz - rz * 2));
				// Only the front-left diagonal is filled; the front-right diagonal also gets an
				// Edge if the right cell is empty but the behind-right cell is filled.
				if (!leftUp && rightUp) {
					put(edges, fx, fz, direction, typeA(dx, dz, 0, 0), typeA(dx, dz, 1, 1), typeA(dx, dz, 0, 0), typeA(dx, dz, 0, 0));
					if (right && !rightDown)
						put(edges, fx + rx, fz + rz, direction, typeA(dx, dz, 2, 2), typeB(dx, dz, 0, 0), typeA(dx, dz, 1, 1), typeA(dx, dz, 2, 2));
				} else if (leftUp && !rightUp) {
					put(edges, fx, fz, direction, typeA(dx, dz, -1, 1), typeA(dx, dz, 0, 0), typeA(dx, dz, 0, 0), typeA(dx, dz, 0, 0));
					if (left && !leftDown)
						put(edges, fx - rx, fz - rz, direction, typeB(dx, dz, 0, 0), typeA(dx, dz, -2, 2), typeA(dx, dz, -2, 2), typeA(dx, dz, -1, 1));
				} else {
					// Both front diagonals match; TwoUp picks typeA or typeB for each role, and
					// empty side cells get their own Edges.
					put(edges, fx, fz, direction,
							leftTwoUp ? typeB(dx, dz, 0, 0) : typeA(dx, dz, 2, 2),
							rightTwoUp ? typeB(dx, dz, 0, 0) : typeA(dx, dz, -2, 2),
							leftTwoUp ? typeA(dx, dz, 0, 2) : typeB(dx, dz, 0, 1),
							rightTwoUp ? typeA(dx, dz, 0, 2) : typeB(dx, dz, -1, 1));
					if (right)
						put(edges, fx + rx, fz + rz, direction,
								typeB(dx, dz, 0, 0), typeB(dx, dz, 0, 0), typeA(dx, dz, 1, rightDown ? 0 : 2), rightDown ? typeB(dx, dz, 0, 0) : typeA(dx, dz, 2, 2));
					if (left)
						put(edges, fx - rx, fz - rz, direction,
								typeB(dx, dz, 0, 0), typeB(dx, dz, 0, 0), leftDown ? typeB(dx, dz, 0, 0) : typeA(dx, dz, -2, 2), typeA(dx, dz, leftDown ? 0 : -1, leftDown ? 1 : 2));
				}
			}
		}
		int[] draws = new int[edges.size() * 4 * STRIDE];
		int cursor = 0;
		for (Long2ObjectMap.Entry<Edge> entry : edges.long2ObjectEntrySet()) {
			long position = entry.getLongKey();
			// Cell (5, 3) with minX 4 and minZ 2 starts at (18, 18); its quadrants sit at +0 and
			// +9.
			int x = ((int)(position >> 32) - minX) * 18;
			int y = ((int)position - minZ) * 18;
			Edge edge = entry.getValue();
			cursor = emit(draws, cursor, x, y, edge.lu);
			cursor = emit(draws, cursor, x + 9, y, edge.ru);
			cursor = emit(draws, cursor, x, y + 9, edge.ld);
			cursor = emit(draws, cursor, x + 9, y + 9, edge.rd);
		}
		return draws;
	}

	/**
	 * x fills the high 32 bits and z the low 32; masking z keeps a negative z from sign-filling x,
	 * so key(-1, 2) unpacks back to -1 and 2.
	 */
	private static long key(int x, int z) {
		return ((long)x << 32) | (z & 0xFFFFFFFFL);
	}

	/**
	 * Rotates the roles into screen quadrants so the Front tiles fill the half next to the
	 * occupied cell; for direction 0 that cell is above, so Front takes the top row and the
	 * right-hand tiles take the left column.
	 */
	private static void put(
			Long2ObjectLinkedOpenHashMap<Edge> edges,
			int x, int z, int direction,
			Tile left, Tile right, Tile leftFront, Tile rightFront) {
		edges.put(key(x, z), switch (direction) {
			case 0 -> new Edge(rightFront, leftFront, right, left); // south face
			case 1 -> new Edge(right, rightFront, left, leftFront); // west face
			case 2 -> new Edge(left, right, leftFront, rightFront); // north face
			case 3 -> new Edge(leftFront, left, rightFront, right); // east face
			default -> throw new IllegalArgumentException("PWR edge direction " + direction);
		});
	}

	private static int emit(int[] draws, int cursor, int x, int y, Tile tile) {
		draws[cursor++] = x + tile.x;
		draws[cursor++] = y + tile.y;
		draws[cursor++] = tile.u;
		draws[cursor++] = tile.v;
		draws[cursor++] = tile.width;
		draws[cursor++] = tile.height;
		return cursor;
	}

	/**
	 * Converts right and forward steps into the 5 by 5 atlas grid centred on (2, 2); direction 3
	 * with right 1 and forward 1 gives (3, 3).
	 */
	private static Tile typeA(int dx, int dz, int right, int forward) {
		return typeA(2 + dx * forward - dz * right, 2 + dz * forward + dx * right);
	}

	private static Tile typeB(int dx, int dz, int right, int forward) {
		return typeB(1 + dx * forward - dz * right, 1 + dz * forward + dx * right);
	}

	private static Tile typeA(int tx, int ty) {
		int width = 10, height = 10, u, v, x = 0, y = 0;
		// tx * 10 + ty is unique because both stay within 0 to 4; the four cells beside the centre
		// have their own sources.
		switch (tx * 10 + ty) {
			case 12 -> {
				u = 130;
				v = 141;
				x = -1;
			}
			case 21 -> {
				u = 140;
				v = 130;
				x = y = -1;
			}
			case 23 -> {
				u = 141;
				v = 151;
			}
			case 32 -> {
				u = 151;
				v = 140;
				y = -1;
			}
			default -> {
				width = height = 9;
				// Columns 1 to 3 start at u 131, 141 and 151; the outer columns are 10 pixels
				// wide.
				u = tx == 0 ? 120 : tx == 4 ? 161 : 131 + (tx - 1) * 10;
				if (tx == 0) {
					width = 10;
					x = -1;
				} else if (tx == 4) width = 10;
				v = ty == 0 ? 120 : ty == 4 ? 161 : 131 + (ty - 1) * 10;
				if (ty == 0) {
					height = 10;
					y = -1;
				} else if (ty == 4) height = 10;
			}
		}
		return new Tile(width, height, u, v, x, y);
	}

	private static Tile typeB(int tx, int ty) {
		return switch (tx * 10 + ty) {
			case 0 -> new Tile(9, 10, 121, 172, 0, -1);
			case 1 -> new Tile(10, 9, 120, 183, -1, 0);
			case 2 -> new Tile(10, 9, 120, 193, -1, 0);
			case 10 -> new Tile(9, 10, 131, 172, 0, -1);
			case 11 -> new Tile(9, 9, 131, 183, 0, 0);
			case 12 -> new Tile(9, 10, 131, 193, 0, 0);
			case 20 -> new Tile(10, 9, 141, 173, 0, 0);
			case 21 -> new Tile(10, 9, 141, 183, 0, 0);
			case 22 -> new Tile(9, 10, 141, 193, 0, 0);
			default -> throw new IllegalArgumentException("PWR type B tile " + tx + "," + ty);
		};
	}
}
