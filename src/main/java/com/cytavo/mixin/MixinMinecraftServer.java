/*
 * At the start of each server tickChildren, before any child is ticked, runs the deferred skin and
 * sharp damage updates and the wind update.
 */
package com.cytavo.mixin;

import com.cytavo.blockentity.machine.CursedWind;
import com.cytavo.hazard.CursedSharpDamage;
import com.cytavo.potion.CursedSkinDamage;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MixinMinecraftServer {
	@Inject(method = "tickChildren", at = @At("HEAD"))
	private void cursed$deferredEntityHazards(BooleanSupplier hasTimeLeft, CallbackInfo callback) {
		MinecraftServer server = (MinecraftServer) (Object) this;
		// Skin damage is processed before sharp damage within this hook.
		CursedSkinDamage.tick(server);
		CursedSharpDamage.tick(server);
	}

	@Inject(method = "tickChildren", at = @At("HEAD"))
	private void cursed$windTick(BooleanSupplier hasTimeLeft, CallbackInfo callback) {
		CursedWind.tick((MinecraftServer) (Object) this);
	}
}
