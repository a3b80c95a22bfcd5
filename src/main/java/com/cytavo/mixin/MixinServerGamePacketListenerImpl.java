/*
 * Hooks the server's play-packet handler in two places: it passes rifle stacks from creative-mode
 * slot packets to AMRifleTicks.enter, and it notifies the player once the client reports it has
 * finished loading.
 */
package com.cytavo.mixin;

import com.cytavo.items.weapon.AMRifleItem;
import com.cytavo.items.weapon.AMRifleTicks;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class MixinServerGamePacketListenerImpl {
	@Shadow public ServerPlayer player;

	@ModifyExpressionValue(method = "handleSetCreativeModeSlot",at = @At(value = "INVOKE",target = "Lnet/minecraft/network/protocol/game/ServerboundSetCreativeModeSlotPacket;itemStack()Lnet/minecraft/world/item/ItemStack;"))
	private ItemStack cytavo$restoreCreativeSnapshot(ItemStack stack) {
		// Runs on the stack read from the packet, before the handler uses it, and returns the same
		// stack.
		if (stack.getItem() instanceof AMRifleItem) AMRifleTicks.enter(stack,this.player.level());
		return stack;
	}

	@Inject(method = "handleAcceptPlayerLoad",at = @At("TAIL"))
	private void cytavo$loaded(CallbackInfo ci) {
		// Runs after the handler has processed the accept-player-load packet.
		player.aura$clientLoaded();
	}
}
