/*
 * Gives each client player a crater aura flag and scales its field-of-view modifier through three
 * return-value hooks. Each hook multiplies the value it receives, so the factors compound. The
 * digamma dose shrinks the field of view for any player. The laser-sight zoom and the earthquake
 * factor apply only to the local player.
 */
package com.cytavo.mixin;

import com.cytavo.client.CraterAuraViewer;
import com.cytavo.client.DigammaClientEffects;
import com.cytavo.client.SeismicPresentation;
import com.cytavo.client.render.LaserItemModel;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(AbstractClientPlayer.class)
public abstract class MixinAbstractClientPlayer implements CraterAuraViewer {
	/**
	 * Kept per player instance and starts false; the CraterAuraViewer getter and setter below read
	 * and write it.
	 */
	@Unique
	private boolean cytavo$craterAura;

	@Override
	public boolean cytavo$craterAura() {
		return cytavo$craterAura;
	}

	@Override
	public void cytavo$craterAura(boolean allowed) {
		cytavo$craterAura = allowed;
	}

	@ModifyReturnValue(method = "getFieldOfViewModifier", at = @At("RETURN"))
	private float cytavo$doseFov(float original) {
		ClientLevel level = (ClientLevel) ((AbstractClientPlayer) (Object) this).level();
		// A dose of 1 gives 1 - 0.21428572, about 0.786 of the original, and a dose of 2 gives
		// about 0.571. A dose of 0 leaves the value unchanged.
		return original * (1F - DigammaClientEffects.dose(level) * 0.21428572F);
	}

	@ModifyReturnValue(method = "getFieldOfViewModifier", at = @At("RETURN"))
	private float cytavo$laserSight(float original) {
		AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
		// Identity comparison with the local player means other rendered players never get the 0.3
		// zoom.
		return player == Minecraft.getInstance().player && LaserItemModel.aiming(player)
				? original * 0.3F
				: original;
	}

	@ModifyReturnValue(method = "getFieldOfViewModifier", at = @At("RETURN"))
	private float cytavo$earthquakeFov(float original) {
		AbstractClientPlayer player = (AbstractClientPlayer) (Object) this;
		return player == Minecraft.getInstance().player
				? original * SeismicPresentation.fov((ClientLevel) player.level())
				: original;
	}
}
