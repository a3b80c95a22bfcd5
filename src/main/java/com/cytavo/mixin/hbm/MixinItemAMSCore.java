/*
 * Gives AMS core items DFC core properties and tooltip lines. dfc$properties stores a power value
 * and heat and fuel multipliers on the item instance, and the accessors read them back.
 * appendHoverText adds a header, the power in compact form, and each multiplier as a signed
 * percentage when DfcRuntimeData is enabled. dfc$properties must run before power is queried or a
 * DFC tooltip is built, or dfc$power throws.
 */
package com.cytavo.mixin.hbm;

import com.hbm.items.special.AMSCoreItem;
import com.hbm.items.special.CustomLoreItem;
import com.hbm.util.NumberFormatter;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.items.machine.DfcCoreItem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = AMSCoreItem.class,remap = false)
public abstract class MixinItemAMSCore extends CustomLoreItem implements DfcCoreItem {
	/**
	 * Zero means unset, so a core configured with power 0 is treated as missing.
	 */
	@Unique private int cytavo$power;
	@Unique private float cytavo$heatModifier;
	@Unique private float cytavo$fuelModifier;

	protected MixinItemAMSCore(Properties properties) { super(properties); }

	@Override
	public void dfc$properties(int power,float heatModifier,float fuelModifier) {
		cytavo$power = power;
		cytavo$heatModifier = heatModifier;
		cytavo$fuelModifier = fuelModifier;
	}

	@Override
	public int dfc$power() {
		// Fails with the item's registry key instead of letting a zero power reach the caller.
		if (cytavo$power == 0)
			throw new IllegalStateException("Missing DFC core properties: "+BuiltInRegistries.ITEM.getKey((AMSCoreItem)(Object)this));
		return cytavo$power;
	}

	@Override
	public float dfc$heatModifier() { return cytavo$heatModifier; }

	@Override
	public float dfc$fuelModifier() { return cytavo$fuelModifier; }

	@Override
	public void appendHoverText(ItemStack stack,Item.TooltipContext context,TooltipDisplay display,Consumer<Component> adder,TooltipFlag flag) {
		super.appendHoverText(stack,context,display,adder,flag);
		// With the DFC runtime disabled, only the base lore lines appear.
		if (!DfcRuntimeData.enabled()) return;
		adder.accept(Component.translatable("desc.cytavo.dfc.core.header").withStyle(ChatFormatting.DARK_AQUA));
		adder.accept(Component.translatable("desc.cytavo.dfc.core.power",NumberFormatter.formatCompact(dfc$power())).withStyle(ChatFormatting.AQUA));
		cytavo$modifier(adder,"desc.cytavo.dfc.core.heat",cytavo$heatModifier);
		cytavo$modifier(adder,"desc.cytavo.dfc.core.fuel",cytavo$fuelModifier);
	}

	@Unique
	private static void cytavo$modifier(Consumer<Component> adder,String key,float value) {
		// Turns a multiplier into a percent change rounded to one decimal. 1.25 gives round(1250)
		// * 0.1 - 100 = 25.0, and 0.8 gives 80.0 - 100 = -20.0.
		double percent = Math.round(value * 1000f) * 0.1 - 100;
		// Only multipliers above 1 get a "+" and red styling. Exactly 1 shows 0.0 in green, and
		// negatives carry their own minus sign.
		adder.accept(Component.translatable(
				key,
				Component.translatable("unit.percent",(value > 1 ? "+" : "")+percent)
						.withStyle(value > 1 ? ChatFormatting.RED : ChatFormatting.GREEN)
		).withStyle(ChatFormatting.AQUA));
	}
}
