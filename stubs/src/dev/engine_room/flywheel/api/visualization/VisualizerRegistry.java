// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.VisualizerRegistry, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

public final class VisualizerRegistry {
    private static final Map<BlockEntityType<?>, BlockEntityVisualizer<?>> BLOCK_ENTITIES = new HashMap<>();

    private VisualizerRegistry() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> @Nullable BlockEntityVisualizer<? super T> getVisualizer(BlockEntityType<T> type) {
        return (BlockEntityVisualizer<? super T>) BLOCK_ENTITIES.get(type);
    }

    public static <T extends BlockEntity> void setVisualizer(BlockEntityType<T> type, @Nullable BlockEntityVisualizer<? super T> visualizer) {
        if (visualizer == null) BLOCK_ENTITIES.remove(type);
        else BLOCK_ENTITIES.put(type, visualizer);
    }
}
