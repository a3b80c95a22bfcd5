// Stand-in for the host mod (com.hbm): the part CoreVisual and CoreComponentVisual of com.hbm.client.render.flywheel share, written from the addon's callers.
package com.hbm.client.render.flywheel;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/** A DFC visual, bounded by its block; client only, so plain bodies. */
public abstract class DfcVisual<T extends BlockEntity> extends AbstractBoundedBlockEntityVisual<T> {
    protected DfcVisual(VisualizationContext context, T blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
    }

    @Override
    protected AABB getRenderBoundingBox() {
        return new AABB(pos);
    }

    @Override
    protected void _delete() {
    }
}
