/*
 * Marks an item as an endothermic containment hazard. It has no per-tick or drop effect, only a
 * gold bracketed heading plus description lines in the tooltip. The static destroyed hook sets off
 * an endothermic explosion at the given origin and yield for any damage except the out-of-world
 * type, so items lost to the void leave no blast.
 */
package com.cytavo.hazard.type;

import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.hazard.type.HazardKind;
import com.hbm.util.TooltipStyle;
import com.cytavo.explosion.EndothermicExplosion;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class CursedEndothermicHazard implements HazardKind {
	@Override
	public void onUpdate(LivingEntity entity, float level, ItemStack stack) {
	}

	@Override
	public void onDropped(ItemEntity entity, float level) {
	}

	@Override
	public void appendTooltip(Player player, List<Component> lines, float level, ItemStack stack, List<HazardModifier> modifiers) {
		lines.add(Component.literal("[").append(Component.translatable("trait._hazarditem.containment")).append("]")
				.withStyle(ChatFormatting.GOLD));
		lines.addAll(TooltipStyle.lines(Component.translatable("trait._hazarditem.containment.endo")));
	}


	/**
	 * Every damage source other than falling out of the world detonates.
	 */
	public static void destroyed(ServerLevel level, DamageSource source, Vec3 origin, double yield) {
		if (source.is(DamageTypes.FELL_OUT_OF_WORLD))
			return;
		EndothermicExplosion.detonate(level, origin.x, origin.y, origin.z, yield);
	}
}
