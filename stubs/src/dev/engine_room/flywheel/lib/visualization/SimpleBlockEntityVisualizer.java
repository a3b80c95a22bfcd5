// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer, written from the addon's callers.
package dev.engine_room.flywheel.lib.visualization;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.BlockEntityVisualizer;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class SimpleBlockEntityVisualizer<T extends BlockEntity> implements BlockEntityVisualizer<T> {
    private final Factory<T> factory;

    private SimpleBlockEntityVisualizer(Factory<T> factory) {
        this.factory = factory;
    }

    public static <T extends BlockEntity> Builder<T> builder(BlockEntityType<T> type) {
        return new Builder<>(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public BlockEntityVisual<?> createVisual(VisualizationContext context, BlockEntity blockEntity, float partialTick) {
        return factory.create(context, (T) blockEntity, partialTick);
    }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        BlockEntityVisual<? super T> create(VisualizationContext context, T blockEntity, float partialTick);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntityType<T> type;
        private Factory<T> factory;

        private Builder(BlockEntityType<T> type) {
            this.type = type;
        }

        public Builder<T> factory(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        /**
         * The predicate is dropped in this stub; Flywheel keeps it, defaulting to always true, and
         * asks it per block entity whether the vanilla renderer is skipped.
         */
        public Builder<T> skipVanillaRender(Predicate<T> skipVanillaRender) {
            return this;
        }

        public SimpleBlockEntityVisualizer<T> apply() {
            Objects.requireNonNull(factory, "Factory cannot be null");
            SimpleBlockEntityVisualizer<T> visualizer = new SimpleBlockEntityVisualizer<>(factory);
            VisualizerRegistry.setVisualizer(type, visualizer);
            return visualizer;
        }
    }
}
