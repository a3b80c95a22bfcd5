// Stand-in for Flywheel: dev.engine_room.flywheel.lib.material.SimpleMaterial, written from the addon's callers.
package dev.engine_room.flywheel.lib.material;

import dev.engine_room.flywheel.api.material.CardinalLightingMode;
import dev.engine_room.flywheel.api.material.DepthTest;
import dev.engine_room.flywheel.api.material.FogShader;
import dev.engine_room.flywheel.api.material.Material;
import dev.engine_room.flywheel.api.material.Transparency;
import dev.engine_room.flywheel.api.material.WriteMask;

import net.minecraft.resources.Identifier;

public final class SimpleMaterial implements Material {
    private final Transparency transparency;
    private final boolean useLight;

    private SimpleMaterial(Builder builder) {
        this.transparency = builder.transparency;
        this.useLight = builder.useLight;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builderOf(Material material) {
        // Copies only transparency and useLight; Flywheel's builderOf copies every property of the
        // source material.
        return new Builder().transparency(material.transparency()).useLight(material.useLight());
    }

    @Override
    public Transparency transparency() {
        return transparency;
    }

    @Override
    public boolean useLight() {
        return useLight;
    }

    public static final class Builder {
        private Transparency transparency = Transparency.OPAQUE;
        private boolean useLight = true;

        /**
         * This and every other setter except useLight and transparency discard their argument, so
         * built materials differ only in those two; Flywheel's builder keeps each setting.
         */
        public Builder texture(Identifier texture) {
            return this;
        }

        public Builder mipmap(boolean mipmap) {
            return this;
        }

        public Builder backfaceCulling(boolean backfaceCulling) {
            return this;
        }

        public Builder ambientOcclusion(boolean ambientOcclusion) {
            return this;
        }

        public Builder useOverlay(boolean useOverlay) {
            return this;
        }

        public Builder useLight(boolean useLight) {
            this.useLight = useLight;
            return this;
        }

        public Builder transparency(Transparency transparency) {
            this.transparency = transparency;
            return this;
        }

        public Builder writeMask(WriteMask writeMask) {
            return this;
        }

        public Builder depthTest(DepthTest depthTest) {
            return this;
        }

        public Builder cardinalLightingMode(CardinalLightingMode mode) {
            return this;
        }

        public Builder cutout(SimpleCutoutShader cutout) {
            return this;
        }

        public Builder light(LightShaders light) {
            return this;
        }

        public Builder fog(FogShader fog) {
            return this;
        }

        public Builder shaders(SimpleMaterialShaders shaders) {
            return this;
        }

        /** The material whose shader variant is warmed up ahead of use (fork API). */
        public Material variant() {
            return build();
        }

        public SimpleMaterial build() {
            return new SimpleMaterial(this);
        }
    }
}
