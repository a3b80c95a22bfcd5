// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeHot, written from the addon's callers.
package com.hbm.hazard.type;

import com.hbm.data.RadiationData;
import com.hbm.hazard.helper.HazardHelper;
import com.hbm.hazard.modifier.HazardModifier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Hot items set the holder on fire for level seconds, unless wet or holding them with tongs. */
public class HazardTypeHot implements HazardKind {
    @Override
    public void onUpdate(LivingEntity target, float level, ItemStack stack) {
        if (level <= 0 || RadiationData.DISABLE_HOT.get() || target.isInWaterOrRain() || HazardHelper.isHoldingReacher(target)) return;
        if (target instanceof Player player && player.isCreative()) return;
        target.igniteForSeconds(level);
    }

    @Override
    public void appendTooltip(Player player, List<Component> lines, float base, ItemStack stack, List<HazardModifier> modifiers) {
        if (HazardModifier.evalAllModifiers(stack, player, base, modifiers) > 0)
            lines.add(Component.literal("[").append(Component.translatable("trait.hot")).append("]").withStyle(ChatFormatting.GOLD));
    }
}
