/*
 * Reworks the tooltip that addHazardInfo builds. At its head the hook adds DFC machine and turbine
 * lines for block items, then item diagnostics, then the cursed radiation lines. The redirect then
 * skips the per-hazard tooltip for both radiation types, so radiation appears only through
 * CursedHazardTooltip.
 */
package com.cytavo.mixin.hbm;

import com.hbm.hazard.HazardSystem;
import com.hbm.hazard.modifier.HazardModifier;
import com.hbm.hazard.type.HazardKind;
import com.hbm.hazard.type.HazardTypeRadiation;
import com.cytavo.client.CursedItemDiagnostics;
import com.cytavo.client.DfcMachineTooltips;
import com.cytavo.client.TurbineTooltips;
import com.cytavo.hazard.CursedHazardTooltip;
import com.cytavo.hazard.type.CursedRadiationHazard;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HazardSystem.class,remap = false)
public abstract class MixinHazardSystemClient {
	/**
	 * Cursed radiation lines go in at the head, before every other hazard line; the addon's own
	 * machine and diagnostic lines, which no other tooltip hook reaches, go in just before them.
	 */
	@Inject(method = "addHazardInfo",at = @At("HEAD"))
	private static void cursed$radiation(ItemStack stack,Player player,List<Component> list,TooltipFlag flag,CallbackInfo ci) {
		// Machine lines depend only on the block, so only stacks whose item is a BlockItem receive
		// them.
		if (stack.getItem() instanceof BlockItem item) {
			DfcMachineTooltips.append(item.getBlock(),list::add);
			TurbineTooltips.append(item.getBlock(),list::add);
		}
		CursedItemDiagnostics.append(stack,flag,list::add);
		CursedHazardTooltip.append(stack,player,list);
	}
	@Redirect(
			method = "addHazardInfo",
			at = @At(
					value = "INVOKE",
					target = "Lcom/hbm/hazard/type/HazardKind;appendTooltip(Lnet/minecraft/world/entity/player/Player;Ljava/util/List;FLnet/minecraft/world/item/ItemStack;Ljava/util/List;)V"
			)
	)
	private static void cursed$individual(HazardKind type,Player player,List<Component> list,float level,ItemStack stack,List<HazardModifier> modifiers) {
		// Both the original radiation type and CursedRadiationHazard are dropped here. Every other
		// hazard kind reaches its own appendTooltip with unchanged arguments.
		if ((type instanceof HazardTypeRadiation)||(type instanceof CursedRadiationHazard))
			return;
		type.appendTooltip(player,list,level,stack,modifiers);
	}
}
