// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visualization.SimpleEntityVisualizer, written from the addon's callers.
package dev.engine_room.flywheel.lib.visualization;

import dev.engine_room.flywheel.api.visual.EntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class SimpleEntityVisualizer<T extends Entity> {
    public static <T extends Entity> Builder<T> builder(EntityType<T> type) {
        return new Builder<>();
    }

    @FunctionalInterface
    public interface Factory<T extends Entity> {
        EntityVisual<? super T> create(VisualizationContext context, T entity, float partialTick);
    }

    public static final class Builder<T extends Entity> {
        public Builder<T> factory(Factory<T> factory) {
            return this;
        }

        public Builder<T> skipVanillaRender(Predicate<T> skipVanillaRender) {
            return this;
        }

        public SimpleEntityVisualizer<T> apply() {
            return new SimpleEntityVisualizer<>();
        }
    }
}
