// Stand-in for Minecraft (com.mojang): com.mojang.renderpearl.api.pipeline.BindGroupLayout, written from the addon's callers.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.List;

public final class BindGroupLayout {
    private final List<String> uniforms;

    private BindGroupLayout(List<String> uniforms) {
        this.uniforms = List.copyOf(uniforms);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> uniforms = new ArrayList<>();

        public Builder withUniform(String name, UniformType type) {
            uniforms.add(name);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(uniforms);
        }
    }
}
