// Stand-in for the host mod (com.hbm): com.hbm.hazard.modifier.HazardModifier, written from the addon's callers.
package com.hbm.hazard.modifier;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Changes a hazard's level for a stack (by its data, its holder ...). */
@FunctionalInterface
public interface HazardModifier {
    double modify(ItemStack stack, LivingEntity holder, double level);

    /** The level after every modifier in order. */
    static double evalAllModifiers(ItemStack stack, LivingEntity holder, double level, List<HazardModifier> modifiers) {
        for (HazardModifier modifier : modifiers) level = modifier.modify(stack, holder, level);
        return level;
    }
}
