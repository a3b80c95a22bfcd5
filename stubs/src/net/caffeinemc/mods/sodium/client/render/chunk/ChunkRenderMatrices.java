// Stand-in for Sodium: net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices, written from the addon's callers.
package net.caffeinemc.mods.sodium.client.render.chunk;

public class ChunkRenderMatrices {
}
