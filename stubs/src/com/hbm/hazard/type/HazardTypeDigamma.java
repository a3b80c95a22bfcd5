// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeDigamma, written from the addon's callers.
package com.hbm.hazard.type;

import com.hbm.config.RadiationConfig;
import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.util.ContaminationUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Digamma: the holder takes level × stack size per second as digamma, per hazard update. */
public class HazardTypeDigamma implements HazardKind {
    @Override
    public void onUpdate(LivingEntity target, float level, ItemStack stack) {
        ContaminationUtil.applyDigammaData(target, level * stack.getCount() / 20D * RadiationConfig.hazardRate);
    }

    @Override
    public void appendTooltip(Player player, List<Component> lines, float base, ItemStack stack, List<HazardModifier> modifiers) {
        double level = HazardModifier.evalAllModifiers(stack, player, base, modifiers);
        if (level <= 0) return;
        lines.add(Component.literal("[").append(Component.translatable("trait.digamma")).append("]").withStyle(ChatFormatting.RED));
        lines.add(Component.literal(Math.round(level * 10000D) / 10D + " mDRX/s").withStyle(ChatFormatting.DARK_RED));
    }
}
