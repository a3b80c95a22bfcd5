// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.CoreVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

/** The DFC core (chamber) visual. */
public class CoreVisual extends DfcVisual<DfcChamberBlockEntity> {
    public CoreVisual(VisualizationContext context, DfcChamberBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
    }
}
