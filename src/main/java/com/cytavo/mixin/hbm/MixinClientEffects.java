/*
 * Changes the client crater aura effect. It is cancelled at the start for any player that
 * CursedCraterAuraClient does not allow, and otherwise it is centred on the player's feet instead
 * of eye height.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.ClientEffects;
import com.cytavo.client.CursedCraterAuraClient;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientEffects.class, remap = false)
public abstract class MixinClientEffects {
	@Inject(method = "craterAura", at = @At("HEAD"), cancellable = true)
	private static void cytavo$eligible(Player p,CallbackInfo ci) {
		if (!CursedCraterAuraClient.allowed(p)) ci.cancel();
	}
	@WrapOperation(
		method = "craterAura",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;getEyeY()D"))
	private static double cytavo$center(Player p,Operation<Double> original) {
		// The original getEyeY is never called, and the player's Y position replaces eye height at
		// every such call inside craterAura.
		return p.getY();
	}
}
