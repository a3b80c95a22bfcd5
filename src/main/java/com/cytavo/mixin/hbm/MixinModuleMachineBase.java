/*
 * After HBM's machine module sets up its fluid tanks for a recipe, any tank too small for the
 * amount a cytavo chemical plant recipe declares is enlarged. The module's markDirty flag is set
 * when any tank changed.
 */
package com.cytavo.mixin.hbm;

import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.inventory.recipes.ChemicalPlantRecipe;
import com.hbm.inventory.recipes.loader.GenericRecipe;
import com.hbm.modules.machine.ModuleMachineBase;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModuleMachineBase.class, remap = false)
public abstract class MixinModuleMachineBase {
    @Shadow @Final protected FluidTankNTM[] inputTanks;
    @Shadow @Final protected FluidTankNTM[] outputTanks;
    @Shadow public boolean markDirty;

    /**
     * Grows the tanks so that chemical plant recipes in the cytavo namespace
     * fit their declared fluid amounts.
     */
    @Inject(method = "setupTanks",at = @At("TAIL"))
    private void cytavo$declaredChemicalBatch(@Nullable GenericRecipe recipe,CallbackInfo ci) {
        // A null recipe also fails this check, so clearing the recipe leaves the tanks exactly as
        // setupTanks left them.
        if (!((Object)recipe instanceof ChemicalPlantRecipe))
            return;
        ResourceKey<Recipe<?>> id = recipe.recipeId();
        // Recipes without an id, or from any other namespace, are skipped.
        if (id == null || !id.identifier().getNamespace().equals("cytavo"))
            return;
        // The OR-assign keeps markDirty true if it was already set; this hook never clears it.
        markDirty |= cytavo$grow(inputTanks,recipe.inputFluid);
        markDirty |= cytavo$grow(outputTanks,recipe.outputFluid);
    }

    @Unique
    private static boolean cytavo$grow(FluidTankNTM[] tanks,FluidStackNTM[] fluids) {
        boolean marked = false;
        // Fluid i is paired with tank i, so the tank array must be at least as long as the
        // recipe's fluid array.
        for (int i = 0; i < fluids.length; i++) {
            // Tanks only ever grow. For example, a declared 16000 against a max fill of 8000
            // resizes the tank to 16000, while a declared 4000 leaves it untouched.
            if (fluids[i].amount() > tanks[i].getMaxFill()) {
                // Math.toIntExact throws ArithmeticException for an amount beyond int range
                // instead of truncating it.
                tanks[i].changeTankSize(Math.toIntExact(fluids[i].amount()));
                marked = true;
            }
        }
        return marked;
    }
}
