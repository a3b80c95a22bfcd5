// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.CoreVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;

import java.util.function.Consumer;

import net.minecraft.world.phys.AABB;

/** The DFC core (chamber) visual. */
public class CoreVisual extends AbstractBoundedBlockEntityVisual<DfcChamberBlockEntity> {
    public CoreVisual(VisualizationContext context, DfcChamberBlockEntity blockEntity, float partialTick) {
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
