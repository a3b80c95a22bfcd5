// Stand-in for Flywheel: dev.engine_room.flywheel.api.lod.LodTerrain, written from the addon's callers.
package dev.engine_room.flywheel.api.lod;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.level.levelgen.Heightmap;

public final class LodTerrain {
    private LodTerrain() {
    }

    /** Requests the surface of a square of the given side starting at (minX, minZ). */
    public static CompletableFuture<LodSurface> surface(Heightmap.Types heightmap, int minX, int minZ, int size) {
        return new CompletableFuture<>();
    }
}
