/*
 * Lets a fluid icon use a per-fluid item model. The wrap intercepts the final build() of the
 * component patch inside the static patch method, adds an ITEM_MODEL entry when FluidIconOverlays
 * returns a model for the fluid type, and then builds the patch as the original would.
 */
package com.cytavo.mixin.hbm;

import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.items.machine.FluidIconItem;
import com.cytavo.inventory.fluid.FluidIconOverlays;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(FluidIconItem.class)
public abstract class MixinItemFluidIcon {
    @WrapOperation(method = "patch",at = @At(value = "INVOKE",target = "Lnet/minecraft/core/component/DataComponentPatch$Builder;build()Lnet/minecraft/core/component/DataComponentPatch;"))
    private static DataComponentPatch cytavo$isotopeModel(
            DataComponentPatch.Builder instance,
            Operation<DataComponentPatch> original,
            @Local(argsOnly = true) FluidStackNTM content) {
        Identifier model = FluidIconOverlays.model(content.type());
        // A null model means no overlay, and the patch stays exactly as the original method built
        // it.
        if (model != null)
            instance.set(DataComponents.ITEM_MODEL,model);
        // The model is set on the builder before build runs, so it is included in the returned
        // patch.
        return original.call(instance);
    }
}
