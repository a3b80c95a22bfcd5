// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.RBMKControlRodVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.blockentity.machine.rbmk.RBMKControlBlockEntity;
import com.cytavo.client.RBMKJumpReplay;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The RBMK control rod column and its lid. Mixin target; the addon's mixin adds RBMKJumpReplay
 * (plain bodies here).
 */
public class RBMKControlRodVisual extends AbstractBoundedBlockEntityVisual<RBMKControlBlockEntity> implements RBMKJumpReplay, CulledDynamicVisual {
    private @Nullable TransformedInstance lid;

    public RBMKControlRodVisual(VisualizationContext context, RBMKControlBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
    }

    @Override
    public void frame(DynamicVisual.Context context) {
        updateMovingParts(context.partialTick());
    }

    /**
     * This stub's body is empty, so the rod and lid never move.
     */
    private void updateMovingParts(float partialTick) {
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        if (lid != null) consumer.accept(lid);
    }

    @Override
    protected AABB getRenderBoundingBox() {
        // This stub bounds the visual by its own block only.
        return new AABB(pos);
    }

    @Override
    protected void _delete() {
    }

    @Override
    public boolean cursed$skipJumpDraw() {
        return false;
    }

    @Override
    public void cursed$jumpReplay(boolean replay) {
    }
}
