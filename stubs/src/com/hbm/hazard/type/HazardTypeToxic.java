// Stand-in for the host mod (com.hbm): com.hbm.hazard.type.HazardTypeToxic, written from the addon's callers.
package com.hbm.hazard.type;

import com.hbm.data.RadiationData;
import com.hbm.handler.ArmorUtil;
import com.hbm.hazard.helper.HazardHelper;
import com.hbm.hazard.modifier.HazardModifier;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Toxic items weaken and poison the holder by level, unless protected by hazmat or tongs. */
public class HazardTypeToxic implements HazardKind {
    @Override
    public void onUpdate(LivingEntity target, float level, ItemStack stack) {
        if (RadiationData.DISABLE_TOXIC.get() || HazardHelper.isHoldingReacher(target)) return;
        if (target instanceof Player player && ArmorUtil.checkForHazmat(player)) return;
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 110, (int) (level - 1)));
        if (level > 6) target.addEffect(new MobEffectInstance(MobEffects.POISON, 110, (int) (level - 4)));
    }

    @Override
    public void appendTooltip(Player player, List<Component> lines, float base, ItemStack stack, List<HazardModifier> modifiers) {
        if (HazardModifier.evalAllModifiers(stack, player, base, modifiers) > 0)
            lines.add(Component.literal("[").append(Component.translatable("trait.toxic")).append("]").withStyle(ChatFormatting.GREEN));
    }
}
