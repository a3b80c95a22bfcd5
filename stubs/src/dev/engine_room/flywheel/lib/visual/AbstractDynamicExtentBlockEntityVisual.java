// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visual.AbstractDynamicExtentBlockEntityVisual, written from the addon's callers.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/** A block entity visual whose render box is asked again every frame (fork API). */
public abstract class AbstractDynamicExtentBlockEntityVisual<T extends BlockEntity> extends AbstractBlockEntityVisual<T> {
    public AbstractDynamicExtentBlockEntityVisual(VisualizationContext context, T blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
    }

    protected abstract AABB getRenderBoundingBox();

    /** Asks getRenderBoundingBox again, for culling and light, after the extent changed. */
    protected void refreshVisibleBounds() {
    }
}
