/*
 * Applies radiation to a living entity holding an item, with one enum constant per kind. exposure
 * multiplies the base level by stack count and reduces it when the holder has a reacher. onUpdate
 * then weights the result per kind and passes it to contaminate as radiation, or as neutron hazard
 * for neutrons. Alpha and beta scale with skin damage and randomly worsen it. A fine-particle head
 * filter blocks radon, and the filter is worn down instead.
 */
package com.cytavo.hazard.type;

import com.hbm.config.BalanceConfig;
import com.hbm.config.RadiationConfig;
import com.hbm.handler.ArmorUtil;
import com.hbm.hazard.Exposure;
import com.hbm.hazard.helper.HazardHelper;
import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.hazard.type.HazardKind;
import com.hbm.util.ArmorRegistry;
import com.hbm.util.ContaminationUtil;
import com.hbm.util.NtmMath;
import com.cytavo.hazard.CursedHazardData;
import com.cytavo.potion.CursedSkinDamage;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public enum CursedRadiationHazard implements HazardKind {
	ALPHA,
	BETA,
	GAMMA,
	NEUTRONS,
	XRAY,
	RADON;

	/**
	 * Level 10 with a stack of 4 gives 40; holding a reacher with enable528 on turns that into
	 * 40*20/49, about 16.3.
	 */
	public static double exposure(LivingEntity target, double level, int stack) {
		level *= stack;
		if (HazardHelper.isHoldingReacher(target)) {
			if (BalanceConfig.enable528)
				level *= 20D / 49D;
			else
				level = NtmMath.dampedSqrt(level * 20D)/20D;
		}
		return level;
	}

	@Override
	public void onUpdate(LivingEntity target, float base, ItemStack stack) {
		// Only alpha and beta skip a zero or negative base; the other kinds still reach
		// contaminate.
		if ((this == ALPHA || this == BETA) && base <= 0.0F)
			return;
		if (this == RADON && !CursedHazardData.ENABLE_RADON.get())
			return;
		double level = exposure(target, base, stack.getCount());
		ContaminationUtil.HazardType type = ContaminationUtil.HazardType.RADIATION;
		ContaminationUtil.ContaminationType bypass = ContaminationUtil.ContaminationType.CREATIVE;
		switch (this) {
			case ALPHA -> {
				int skinDamage = CursedSkinDamage.getSkinDamage(target);
				float healthFraction = target.getHealth() / target.getMaxHealth();
				double d = (healthFraction / 4D) * 3D + 0.25D;
				if (skinDamage >= 2) {
					// The odds are 1 in (2000 minus 100 per step of (level/10)^0.8), with the
					// reduction capped at 950. Level 100 gives floor(6.3)=6, so 1 in 1400, and the
					// best case is 1 in 1050.
					if (target.getRandom().nextInt(2000-Math.min(((int)Math.floor(Math.pow(level/10,0.8)))*100,950)) == 0) {
						CursedSkinDamage.hurtSkin(target,3);
					}
				}
				// Below skin damage 3, alpha contributes nothing. At 3 or more the factor is
				// 1.5/d, where d runs from 1.0 at full health to 0.25 at zero, giving 1.5 up to 6.
				level *= CursedHazardData.accountConfig(skinDamage >= 3?(1.5D/d):0);
			}
			case BETA -> {
				int skinDamage = CursedSkinDamage.getSkinDamage(target);
				float healthFraction = target.getHealth() / target.getMaxHealth();
				if (target.getRandom().nextInt(2000) == 0) {
					CursedSkinDamage.hurtSkin(target,2);
				}
				// At skin damage 0 the factor is 0.01 and at 1 it is 0.04. From 2 up it is 0.6, or
				// 0.9 under half health.
				level *= CursedHazardData.accountConfig(skinDamage >= 2?(healthFraction < 0.5D?0.9D:0.6D):((skinDamage+1)*(skinDamage+1))*0.01D);
			}
			case GAMMA -> level *= 0.05D;
			case NEUTRONS -> {
				type = ContaminationUtil.HazardType.NEUTRON;
				level *= 1.3D;
			}
			case XRAY -> level *= 0.2D;
			case RADON -> {
				if (ArmorRegistry.hasProtection(target, EquipmentSlot.HEAD, Exposure.PARTICLE_FINE)) {
					ArmorUtil.damageGasMaskFilter(target, RadiationConfig.hazardRate);
					return;
				}
				// Unfiltered radon bypasses the usual protection and scales with hazardRate.
				bypass = ContaminationUtil.ContaminationType.RAD_BYPASS;
				level *= RadiationConfig.hazardRate;
			}
		}
		ContaminationUtil.contaminate(target, type, bypass, level);
	}

	@Override
	public void onDropped(ItemEntity item, float level) {
	}

	@Override
	public void appendTooltip(Player player, List<Component> lines, float level, ItemStack stack, List<HazardModifier> modifiers) {
	}
}
