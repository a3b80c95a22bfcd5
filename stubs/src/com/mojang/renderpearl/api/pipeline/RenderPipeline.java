// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.RenderPipeline, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.Identifier;

public class RenderPipeline {
    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    /** A partial pipeline that builders start from. */
    public static class Snippet {
    }

    /**
     * Each setter here ignores its argument and build() returns an empty pipeline, unlike
     * Minecraft's builder, which keeps the shaders, layouts and states it is given.
     */
    public static class Builder {
        public Builder withLocation(Identifier location) {
            return this;
        }

        public Builder withVertexShader(String shader) {
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            return this;
        }

        public Builder withFragmentShader(String shader) {
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            return this;
        }

        public Builder withShaderDefine(String name) {
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline();
        }
    }
}
