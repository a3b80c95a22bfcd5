// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.vertex.BufferBuilder, written from the addon's callers.
package com.mojang.blaze3d.vertex;

import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

public class BufferBuilder implements VertexConsumer {
    public BufferBuilder(ByteBufferBuilder buffer, PrimitiveTopology topology, VertexFormat format) {
    }

    /**
     * Gives null here, unlike Minecraft, which returns the built mesh or throws when no vertex was
     * added.
     */
    public MeshData buildOrThrow() {
        return null;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer setColor(int color) {
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer setUv3(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    @Override
    public VertexConsumer setLineWidth(float width) {
        return this;
    }
}
