// Stand-in for Sodium: net.caffeinemc.mods.sodium.client.render.chunk.UniformBufferManager, written from the addon's callers.
package net.caffeinemc.mods.sodium.client.render.chunk;

import com.cytavo.client.render.TerrainFogPayload;
import com.mojang.blaze3d.buffers.Std140Builder;

import java.nio.ByteBuffer;
import java.util.Objects;

import net.caffeinemc.mods.sodium.client.util.FogParameters;

/**
 * Uploads the per-frame terrain uniforms. Mixin target: update builds a new GlobalUniforms, whose
 * write ends with Std140Builder.get.
 */
public class UniformBufferManager {
    private GlobalUniforms last;

    public void update(ChunkRenderMatrices matrices, FogParameters parameters) {
        GlobalUniforms next = new GlobalUniforms(matrices, parameters);
        if (!next.equals(last)) last = next;
    }

    /** One frame's uniform values; the addon's mixin adds the fog payload (plain bodies here). */
    static final class GlobalUniforms implements TerrainFogPayload {
        private final ChunkRenderMatrices matrices;
        private final FogParameters fog;

        GlobalUniforms(ChunkRenderMatrices matrices, FogParameters fog) {
            this.matrices = matrices;
            this.fog = fog;
        }

        void write(ByteBuffer target) {
            Std140Builder.intoBuffer(target).get();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof GlobalUniforms uniforms && Objects.equals(matrices, uniforms.matrices)
                    && Objects.equals(fog, uniforms.fog);
        }

        @Override
        public int hashCode() {
            return Objects.hash(matrices, fog);
        }

        @Override
        public float cytavo$density() {
            return 0F;
        }

        @Override
        public int cytavo$flags() {
            return 0;
        }

        @Override
        public void cytavo$payload(float density, int flags) {
        }
    }
}
