// Stand-in for Flywheel: dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual, written from the addon's callers.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/** A block entity visual culled against a fixed render box (fork API). */
public abstract class AbstractBoundedBlockEntityVisual<T extends BlockEntity> extends AbstractBlockEntityVisual<T> {
    public AbstractBoundedBlockEntityVisual(VisualizationContext context, T blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
    }

    protected abstract AABB getRenderBoundingBox();

    /** The box tested against the frustum; the render box unless a visual widens it. */
    protected AABB visibleBounds() {
        return getRenderBoundingBox();
    }
}
