/*
 * Replaces HazardTypeToxic.onUpdate entirely. Effects scale with the hazard level, hazmat and
 * reacher gate two tiers of them, and advisor warnings 3 and 4 go to server players.
 */
package com.cytavo.mixin.hbm;

import com.hbm.data.RadiationData;
import com.hbm.handler.ArmorUtil;
import com.hbm.hazard.helper.HazardHelper;
import com.hbm.hazard.type.HazardTypeToxic;
import com.cytavo.hazard.CursedAdvisorWarnings;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

@Mixin(HazardTypeToxic.class)
public abstract class MixinHazardTypeToxic {
	@Overwrite
	public void onUpdate(LivingEntity target,float base,ItemStack stack) {
		double level = base;
		if (RadiationData.DISABLE_TOXIC.get()) return;

		boolean hasReacher = HazardHelper.isHoldingReacher(target);
		boolean hasHazmat = (target instanceof Player player) && ArmorUtil.checkForHazmat(player);

		// Mild effects apply only with neither hazmat nor reacher. At level 5 this gives weakness
		// amplifier 4, slowness min(4, 1) = 1, hunger amplifier 5, and warning 3.
		if (!hasHazmat && !hasReacher) {
			target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,110,(int)(level - 1)));
			if (level > 2) target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS,110,(int)Math.min(4,level - 4)));
			if (level > 4) target.addEffect(new MobEffectInstance(MobEffects.HUNGER,110,(int)level));
			if (target instanceof ServerPlayer player) CursedAdvisorWarnings.emit(player,3);
		}
		// Only hazmat and reacher together stop the strong effects; either one alone still lets
		// the checks below run.
		if (hasHazmat && hasReacher) return;
		if (level > 6 && target instanceof ServerPlayer player) CursedAdvisorWarnings.emit(player,4);
		// Poison has a 1 in (int)(2000 / level) chance per call; at level 10 that is 1 in 200,
		// with amplifier 6.
		if (level > 6 && target.getRandom().nextInt((int)(2000 / level)) == 0) target.addEffect(new MobEffectInstance(MobEffects.POISON,110,(int)(level - 4)));
		// Mining fatigue starts above 8 with amplifier level - 8, and instant damage starts above
		// 16 with amplifier level - 16.
		if (level > 8) target.addEffect(new MobEffectInstance(MobEffects.MINING_FATIGUE,110,(int)(level - 8)));
		if (level > 16) target.addEffect(new MobEffectInstance(MobEffects.INSTANT_DAMAGE,110,(int)(level - 16)));
	}
}
