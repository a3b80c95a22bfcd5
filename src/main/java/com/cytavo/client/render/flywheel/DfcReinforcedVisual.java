/*
 * Gives the DfcComponentVisual behaviour, unchanged, to a MachineBlockEntity while also marking it
 * as a ShaderLightVisual.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.blockentity.MachineBlockEntity;

import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

public final class DfcReinforcedVisual extends DfcComponentVisual implements ShaderLightVisual {
	public DfcReinforcedVisual(VisualizationContext context,MachineBlockEntity entity,float partial) {
		super(context,entity,partial);
	}
}
