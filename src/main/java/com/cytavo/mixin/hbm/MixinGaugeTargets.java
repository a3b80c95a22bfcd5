/*
 * Makes cable and pipe gauge block entities answer control queries. getQueryData reads the gauge's
 * two transfer counters through the shadowed accessors and returns them under fixed keys as float
 * data values.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.network.CableGaugeBlockEntity;
import com.hbm.blockentity.network.PipeGaugeBlockEntity;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin({CableGaugeBlockEntity.class,PipeGaugeBlockEntity.class})
public abstract class MixinGaugeTargets implements BlockEntityControllable {
	@Shadow(remap = false)
	public abstract long getTransferredThisTick();
	@Shadow(remap = false)
	public abstract long getTransferredLastInterval();

	@Override
	public Map<String, DataValue> getQueryData() {
		// perSecond holds the value getTransferredLastInterval returns, with no scaling here.
		// Map.of builds a new immutable map on each query, so callers cannot add keys to it.
		return Map.of(
				"perTick",new DataValueFloat(getTransferredThisTick()),
				"perSecond",new DataValueFloat(getTransferredLastInterval())
		);
	}
}
