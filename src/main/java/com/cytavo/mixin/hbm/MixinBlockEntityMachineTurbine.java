/*
 * Records the compact turbine's generation over its last 20 generationTick calls and reports the
 * mean to the control system as "generated". Each call moves a ring index on and stores that
 * call's generationTickDiff in the slot.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.thermal.CompactTurbineBlockEntity;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CompactTurbineBlockEntity.class)
public abstract class MixinBlockEntityMachineTurbine implements BlockEntityControllable {
    @Unique private final long[] cytavo$generation = new long[20];
    @Unique private int cytavo$generationIndex;

    @Inject(method = "generationTick", at = @At("HEAD"))
    private void cytavo$sampleGeneration(long generationTickDiff, CallbackInfo ci) {
        cytavo$generationIndex = (cytavo$generationIndex + 1) % cytavo$generation.length;
        // For example, ten slots at 100 and ten at 0 average to 50 in getQueryData.
        cytavo$generation[cytavo$generationIndex] = generationTickDiff;
    }

    @Override
    public Map<String, DataValue> getQueryData() {
        float generation = 0;
        for (long value : cytavo$generation) generation += (float) value;
        // Always divides by 20, so slots not yet written count as zero.
        generation /= cytavo$generation.length;
        return Map.of("generated", new DataValueFloat(generation));
    }
}
