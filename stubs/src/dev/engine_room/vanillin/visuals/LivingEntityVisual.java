// Stand-in for Vanillin (Flywheel's vanilla visuals): dev.engine_room.vanillin.visuals.LivingEntityVisual, written from the addon's callers.
package dev.engine_room.vanillin.visuals;

import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class LivingEntityVisual {
    private LivingEntityVisual() {
    }

    /** How a living entity is drawn: model layer and factory, armor, held items and the like. */
    public static final class Config {
        private Config() {
        }

        /**
         * Every builder call here ignores its argument and build returns an empty Config, whereas
         * Vanillin's builder keeps the layer and options it is given.
         */
        public static Builder builder(ModelLayerLocation layer) {
            return new Builder();
        }

        public static final class Builder {
            private Builder() {
            }

            public Builder modelFactory(Function<ModelPart, ?> factory) {
                return this;
            }

            public Builder armor(ModelLayerLocation layer) {
                return this;
            }

            public Builder babyArmor(ModelLayerLocation layer) {
                return this;
            }

            public Builder elytra() {
                return this;
            }

            public Builder elytra(ModelLayerLocation layer) {
                return this;
            }

            public Builder heldItems() {
                return this;
            }

            public Builder shaking(Predicate<LivingEntityRenderState> shaking) {
                return this;
            }

            public Builder headItem() {
                return this;
            }

            public Builder handlesBaby() {
                return this;
            }

            public Config build() {
                return new Config();
            }
        }
    }
}
