/*
 * Tracks the large turbine's output over its last 20 server ticks and gives the average to the
 * control system as the query value "generated". At the head of each tickServer the ring index
 * moves on and the new slot is zeroed. After the second setFill call in that tick, the slot is
 * overwritten with ops times coolant heat times efficiency. A tick that never reaches that call
 * keeps a zero sample.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.LargeTurbineBlockEntity;
import com.hbm.inventory.fluid.trait.CoolableTrait;
import com.cytavo.control.endpoint.BlockEntityControllable;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LargeTurbineBlockEntity.class)
public abstract class MixinBlockEntityMachineLargeTurbine implements BlockEntityControllable {
    /**
     * Ring buffer with one sample per tick; its length sets the averaging window.
     */
    @Unique private final long[] cytavo$generation = new long[20];
    @Unique private int cytavo$generationIndex;

    @Inject(method = "tickServer", at = @At("HEAD"))
    private void cytavo$sampleStart(CallbackInfo ci) {
        cytavo$generationIndex = (cytavo$generationIndex + 1) % cytavo$generation.length;
        cytavo$generation[cytavo$generationIndex] = 0L;
    }

    @Inject(
        method = "tickServer", remap = false, at = @At(
            value = "INVOKE",
            target = "Lcom/hbm/inventory/fluid/tank/FluidTankNTM;setFill(I)V",
            ordinal = 1,
            shift = At.Shift.AFTER
        )
    )
    private void cytavo$sampleGeneration(
        CallbackInfo ci,
        @Local(name = "ops") int ops,
        @Local CoolableTrait coolable,
        @Local(name = "eff") double eff
    ) {
        // For example, ops 10, heat 100 and eff 0.5 give a sample of 500; the long cast drops any
        // fraction.
        cytavo$generation[cytavo$generationIndex] = (long) (ops * coolable.heat() * eff);
    }

    @Override
    public Map<String, DataValue> getQueryData() {
        float generation = 0;
        // Averages all 20 slots, including zeros from ticks before the buffer first filled.
        for (long value : cytavo$generation) generation += (float) value;
        generation /= cytavo$generation.length;
        return Map.of("generated", new DataValueFloat(generation));
    }
}
