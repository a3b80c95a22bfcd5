// Stand-in for Sodium: net.caffeinemc.mods.sodium.client.render.chunk.ChunkRenderMatrices, written from the addon's callers.
package net.caffeinemc.mods.sodium.client.render.chunk;

import org.joml.Matrix4fc;

/** The projection and model-view matrices chunks are drawn with. */
public record ChunkRenderMatrices(Matrix4fc projection, Matrix4fc modelView) {
}
