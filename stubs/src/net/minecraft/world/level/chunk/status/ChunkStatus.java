// Stand-in for Minecraft: net.minecraft.world.level.chunk.status.ChunkStatus, written from the addon's callers.
package net.minecraft.world.level.chunk.status;

/** A generation stage of a chunk; chunks here are made complete, so only FULL exists. */
public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
