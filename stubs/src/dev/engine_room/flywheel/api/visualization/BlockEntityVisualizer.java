// Stand-in for Flywheel: dev.engine_room.flywheel.api.visualization.BlockEntityVisualizer, written from the addon's callers.
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The addon calls createVisual through a BlockEntityVisualizer<?> with a plain block entity, so
 * the block entity parameter is not the type variable.
 */
public interface BlockEntityVisualizer<T extends BlockEntity> {
    BlockEntityVisual<?> createVisual(VisualizationContext context, BlockEntity blockEntity, float partialTick);
}
