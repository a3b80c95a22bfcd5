/*
 * Replaces the tooltip details of polluting fluids. The base description is cancelled, and then
 * spill pollution and burn pollution are each listed per bucket, every group under its own gold
 * header.
 */
package com.cytavo.mixin.hbm;

import com.hbm.handler.pollution.PollutionType;
import com.hbm.inventory.fluid.trait.PollutingTrait;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PollutingTrait.class,remap = false)
public abstract class MixinEmissions {
	@Inject(method = "describeDetails", at = @At("HEAD"), cancellable = true)
	private void cytavo$bucketUnits(Consumer<Component> info,CallbackInfo ci) {
		// Cancelling before writing means none of the base lines are emitted.
		ci.cancel();
		PollutingTrait trait = (PollutingTrait)(Object)this;
		append(info,trait.spilled(),false);
		append(info,trait.burned(),true);
	}

	private static void append(Consumer<Component> info,Map<PollutionType,Float> pollution,boolean burn) {
		// A group with no pollution types prints nothing, not even its header.
		if (pollution.isEmpty()) return;
		info.accept(Component.literal("-::").withStyle(ChatFormatting.GOLD).append(Component.translatable(burn ? "trait.cytavo.pollution.burn" : "trait.cytavo.pollution.spill")));
		for (Map.Entry<PollutionType,Float> entry : pollution.entrySet()) {
			// Each value is multiplied by 1000 for the per_bucket text, so 0.5 is shown as 500.0.
			// Burn lines are red and spill lines are green.
			info.accept(Component.literal("-::").withStyle(ChatFormatting.GOLD).append(Component.translatable("gui.cytavo.pollution.per_bucket",Float.toString(entry.getValue()*1000f),Component.translatable(entry.getKey().traitKey())).withStyle(burn ? ChatFormatting.RED : ChatFormatting.GREEN)));
		}
	}
}
