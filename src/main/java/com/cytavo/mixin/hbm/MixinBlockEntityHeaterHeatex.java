/*
 * Answers control queries with the heater's current heat energy under "heat", alongside a fixed
 * "maxHeat" value; Map.of returns an immutable map with no set key order.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.thermal.CoolingHeatBlockEntity;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(CoolingHeatBlockEntity.class)
public abstract class MixinBlockEntityHeaterHeatex implements BlockEntityControllable {
	@Override
	public Map<String, DataValue> getQueryData() {
		CoolingHeatBlockEntity self = (CoolingHeatBlockEntity)(Object)this;
		return Map.of(
				"heat",new DataValueFloat(self.heatEnergy),
				"maxHeat",new DataValueFloat(2.1474836E09F)
		);
	}
}
