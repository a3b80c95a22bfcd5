/*
 * Throttles meteor spawning in BossSpawnHandler.meteorUpdate. Each call that would spawn a meteor
 * at a player goes ahead only when the level's random returns 0 from nextInt(6), a one-in-six
 * chance, and is dropped otherwise.
 */
package com.cytavo.mixin.hbm;

import com.hbm.handler.BossSpawnHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(BossSpawnHandler.class)
public abstract class MixinBossSpawnHandler {
	@WrapOperation(method = "meteorUpdate", at = @At(value = "INVOKE", target = "Lcom/hbm/handler/BossSpawnHandler;spawnMeteorAtPlayer(Lnet/minecraft/world/entity/player/Player;Z)V"), remap = false)
	private static void cytavo$spawn(Player player, boolean repel, Operation<Void> original, @Local(argsOnly = true) ServerLevel level) {
		if (level.getRandom().nextInt(6) == 0) {
			original.call(player, repel);
		}
	}
}
