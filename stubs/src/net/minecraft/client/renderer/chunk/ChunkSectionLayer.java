// Stand-in for Minecraft: net.minecraft.client.renderer.chunk.ChunkSectionLayer, written from the callers (Fabric's QuadEmitter.chunkLayer).
package net.minecraft.client.renderer.chunk;

/** Client only: the layer of a chunk section that a block quad is drawn in. */
public enum ChunkSectionLayer {
    SOLID,
    CUTOUT,
    TRANSLUCENT
}
