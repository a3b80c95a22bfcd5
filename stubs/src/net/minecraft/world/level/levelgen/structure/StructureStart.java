// Stand-in for Minecraft: net.minecraft.world.level.levelgen.structure.StructureStart, written from the addon's callers.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

/** A generated structure in a chunk; INVALID_START stands for none. */
public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null, 0);

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
    }

    /** Whether a structure started (this is not INVALID_START). */
    public boolean isValid() {
        // Minecraft tests for any pieces instead; a start here never has pieces.
        return structure != null;
    }
}
