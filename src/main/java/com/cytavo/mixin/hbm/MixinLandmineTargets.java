/*
 * In the explodeVariant method of four HBM landmine blocks, each construction of the stock weapon
 * explosion entity processor is swapped for a CursedLandmineProcessor built from the same node
 * distance and damage falloff.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.bomb.APLandmineBlock;
import com.hbm.blocks.bomb.HELandmineBlock;
import com.hbm.blocks.bomb.NavalLandmineBlock;
import com.hbm.blocks.bomb.ShrapnelLandmineBlock;
import com.hbm.explosion.vanillant.standard.WeaponExplosionEntityProcessor;
import com.cytavo.blocks.bomb.CursedLandmineProcessor;
import com.cytavo.blocks.bomb.CursedLandmines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * One mixin lists all four mine classes, so each one's explodeVariant gets the same redirect.
 */
@Mixin({APLandmineBlock.class,HELandmineBlock.class,ShrapnelLandmineBlock.class,NavalLandmineBlock.class})
public abstract class MixinLandmineTargets {
	// Landmine blasts use our entity processor, which knows whether the mine was player-placed.
	@Redirect(method = "explodeVariant", at = @At(value = "NEW", target = "(DF)Lcom/hbm/explosion/vanillant/standard/WeaponExplosionEntityProcessor;"))
	private WeaponExplosionEntityProcessor cytavo$damage(double nodeDistance, float damageFalloff) {
		// The two constructor arguments pass through unchanged. The player-placed flag is whatever
		// CursedLandmines.playerPlaced() reports when the processor is constructed during the
		// blast.
		return new CursedLandmineProcessor(nodeDistance,damageFalloff,CursedLandmines.playerPlaced());
	}
}
