// Stand-in for Minecraft: net.minecraft.world.level.levelgen.Heightmap, written from the addon's callers.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    /**
     * Fills the given heightmaps of a chunk. Heights are found by scanning the column when asked
     * here, so there is nothing to fill.
     */
    public static void primeHeightmaps(ChunkAccess chunk, Set<Types> types) {
    }

    /** The kinds of column height. */
    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES
    }
}
