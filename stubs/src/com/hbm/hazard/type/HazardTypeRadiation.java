// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeRadiation, written from the addon's callers.
package com.hbm.hazard.type;

import com.hbm.config.RadiationConfig;
import com.hbm.hazard.helper.HazardHelper;
import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.util.ContaminationUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Radiation: the holder takes level × stack size per second (a fifth with tongs), per hazard update. */
public class HazardTypeRadiation implements HazardKind {
    @Override
    public void onUpdate(LivingEntity target, float level, ItemStack stack) {
        double dose = level * stack.getCount() / 20D * RadiationConfig.hazardRate;
        if (HazardHelper.isHoldingReacher(target)) dose /= 5D;
        ContaminationUtil.contaminate(target, ContaminationUtil.HazardType.RADIATION, ContaminationUtil.ContaminationType.RAD_BYPASS, dose);
    }

    @Override
    public void appendTooltip(Player player, List<Component> lines, float base, ItemStack stack, List<HazardModifier> modifiers) {
        double level = HazardModifier.evalAllModifiers(stack, player, base, modifiers);
        if (level <= 0) return;
        lines.add(Component.literal("[").append(Component.translatable("trait.radioactive")).append("]").withStyle(ChatFormatting.GREEN));
        lines.add(Component.literal(Math.round(level * 1000D) / 1000D + " RAD/s").withStyle(ChatFormatting.YELLOW));
    }
}
