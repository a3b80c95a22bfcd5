// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.ChemicalPlantVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.blockentity.processing.ChemicalPlantBlockEntity;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.instance.UvTransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.world.phys.AABB;

/** The chemical plant: static body, moving parts and the fluid surface. Mixin target. */
public class ChemicalPlantVisual extends AbstractBoundedBlockEntityVisual<ChemicalPlantBlockEntity> implements CulledDynamicVisual {
    private final TransformedInstance[] instances = new TransformedInstance[0];
    private final UvTransformedInstance fluid = null;

    public ChemicalPlantVisual(VisualizationContext context, ChemicalPlantBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
    }

    @Override
    public void frame(DynamicVisual.Context context) {
        updateMovingParts(context.partialTick());
    }

    private void updateMovingParts(float partialTick) {
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        // The array is always empty here, so no instance goes to the crumbling overlay.
        for (TransformedInstance instance : instances) consumer.accept(instance);
    }

    @Override
    protected AABB getRenderBoundingBox() {
        return new AABB(pos);
    }

    /**
     * Flywheel expects _delete to delete the visual's instances; this stub deletes none.
     */
    @Override
    protected void _delete() {
    }
}
