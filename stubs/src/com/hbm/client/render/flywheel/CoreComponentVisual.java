// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.CoreComponentVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.blockentity.MachineBlockEntity;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

/** The visual of the DFC emitter, receiver and injector. */
public class CoreComponentVisual extends DfcVisual<MachineBlockEntity> {
    public CoreComponentVisual(VisualizationContext context, MachineBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
    }
}
