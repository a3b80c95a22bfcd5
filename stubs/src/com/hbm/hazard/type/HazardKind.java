// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardKind, written from the addon's callers.
package com.hbm.hazard.type;

import com.hbm.hazard.modifier.HazardModifier;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A kind of item hazard: what it does to the holder each hazard update, to a dropped item, and its tooltip line. */
public interface HazardKind {
    /** Applies the hazard of the held stack at this level to the holder. */
    void onUpdate(LivingEntity target, float level, ItemStack stack);

    /** Applies the hazard to the stack lying on the ground. */
    default void onDropped(ItemEntity item, float level) {
    }

    void appendTooltip(Player player, List<Component> lines, float level, ItemStack stack, List<HazardModifier> modifiers);
}
