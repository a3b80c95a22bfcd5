// Stand-in for the host mod (com.hbm): com.hbm.blockentity.door.DoorCollisionShapes, written from the addon's callers.
package com.hbm.blockentity.door;

import java.util.LinkedHashMap;
import java.util.Map;

/** A door's collision: the boxes its cells keep while open (cells not listed are passable when open). */
public final class DoorCollisionShapes {
    public static final DoorCollisionShapes DEFAULT = new DoorCollisionShapes(Map.of());

    /** A cell of the door frame, by offset from the door's core. */
    public record Cell(int x, int y, int z) {
        public static Cell x(int x) {
            return new Cell(x, 0, 0);
        }

        public static Cell y(int y) {
            return new Cell(0, y, 0);
        }

        public static Cell z(int z) {
            return new Cell(0, 0, z);
        }
    }

    /** A box within a cell, in block units (0..1). */
    public record Box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        public static Box box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
            return new Box(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    private final Map<Cell, Box> open;

    private DoorCollisionShapes(Map<Cell, Box> open) {
        this.open = open;
    }

    /** These shapes plus a box the cell keeps while the door is open. */
    public DoorCollisionShapes open(Cell cell, Box box) {
        Map<Cell, Box> next = new LinkedHashMap<>(open);
        next.put(cell, box);
        return new DoorCollisionShapes(Map.copyOf(next));
    }
}
