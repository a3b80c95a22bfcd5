// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.VisualizerRegistry, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

public final class VisualizerRegistry {
    /**
     * Visualizers live in two plain static HashMaps here, while Flywheel keeps each visualizer on
     * its type object.
     */
    private static final Map<BlockEntityType<?>, BlockEntityVisualizer<?>> BLOCK_ENTITIES = new HashMap<>();
    private static final Map<EntityType<?>, EntityVisualizer<?>> ENTITIES = new HashMap<>();

    private VisualizerRegistry() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> @Nullable BlockEntityVisualizer<? super T> getVisualizer(BlockEntityType<T> type) {
        return (BlockEntityVisualizer<? super T>) BLOCK_ENTITIES.get(type);
    }

    public static <T extends BlockEntity> void setVisualizer(BlockEntityType<T> type, @Nullable BlockEntityVisualizer<? super T> visualizer) {
        set(BLOCK_ENTITIES, type, visualizer);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> @Nullable EntityVisualizer<? super T> getVisualizer(EntityType<T> type) {
        return (EntityVisualizer<? super T>) ENTITIES.get(type);
    }

    public static <T extends Entity> void setVisualizer(EntityType<T> type, @Nullable EntityVisualizer<? super T> visualizer) {
        set(ENTITIES, type, visualizer);
    }

    /** A null visualizer removes the type's. */
    private static <K, V> void set(Map<K, V> visualizers, K type, @Nullable V visualizer) {
        if (visualizer == null) visualizers.remove(type);
        else visualizers.put(type, visualizer);
    }
}
