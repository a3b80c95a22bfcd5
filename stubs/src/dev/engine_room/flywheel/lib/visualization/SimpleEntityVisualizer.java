// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer, written from the addon's callers.
package dev.engine_room.flywheel.lib.visualization;

import dev.engine_room.flywheel.api.visual.EntityVisual;
import dev.engine_room.flywheel.api.visualization.EntityVisualizer;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class SimpleEntityVisualizer<T extends Entity> implements EntityVisualizer<T> {
    private final Factory<T> factory;

    private SimpleEntityVisualizer(Factory<T> factory) {
        this.factory = factory;
    }

    public static <T extends Entity> Builder<T> builder(EntityType<T> type) {
        return new Builder<>(type);
    }

    @FunctionalInterface
    public interface Factory<T extends Entity> {
        EntityVisual<? super T> create(VisualizationContext context, T entity, float partialTick);
    }

    public static final class Builder<T extends Entity> {
        private final EntityType<T> type;
        private Factory<T> factory;

        private Builder(EntityType<T> type) {
            this.type = type;
        }

        public Builder<T> factory(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        /**
         * The predicate is dropped in this stub; Flywheel keeps it, defaulting to always true, and
         * asks it per entity whether the vanilla renderer is skipped.
         */
        public Builder<T> skipVanillaRender(Predicate<T> skipVanillaRender) {
            return this;
        }

        public SimpleEntityVisualizer<T> apply() {
            Objects.requireNonNull(factory, "Factory cannot be null");
            SimpleEntityVisualizer<T> visualizer = new SimpleEntityVisualizer<>(factory);
            VisualizerRegistry.setVisualizer(type, visualizer);
            return visualizer;
        }
    }
}
