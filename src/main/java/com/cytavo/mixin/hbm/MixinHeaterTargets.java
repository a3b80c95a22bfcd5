/*
 * Makes firebox and oven heaters answer control queries with their current heat energy and maximum
 * heat as float data values. The cast through Object is needed because the mixin class is not a
 * FireboxBaseBlockEntity, so it relies on both targets being subclasses of it.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.FireboxBaseBlockEntity;
import com.hbm.blockentity.machine.HeaterFireboxBlockEntity;
import com.hbm.blockentity.machine.HeaterOvenBlockEntity;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;

@Mixin({HeaterFireboxBlockEntity.class,HeaterOvenBlockEntity.class})
public abstract class MixinHeaterTargets implements BlockEntityControllable {
	@Override
	public Map<String,DataValue> getQueryData() {
		FireboxBaseBlockEntity heater = (FireboxBaseBlockEntity)(Object)this;
		return Map.of(
				"heat",new DataValueFloat(heater.heatEnergy),
				"maxHeat",new DataValueFloat(heater.getMaxHeat())
		);
	}
}
