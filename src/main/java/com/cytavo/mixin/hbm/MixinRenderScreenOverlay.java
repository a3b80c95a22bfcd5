/*
 * Draws extra overlay layers after ScreenOverlayRenderer finishes its badges. Mode badges come
 * first, then the control HUD, then Digamma messages, all into the same graphics object on each
 * renderBadges pass.
 */
package com.cytavo.mixin.hbm;

import com.hbm.render.util.ScreenOverlayRenderer;
import com.cytavo.client.DigammaClientEffects;
import com.cytavo.client.gui.CursedControlHud;
import com.cytavo.client.gui.CursedModeBadges;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ScreenOverlayRenderer.class)
public abstract class MixinRenderScreenOverlay {
	@Inject(method = "renderBadges",at = @At("TAIL"))
	private static void cytavo$modeBadges(GuiGraphicsExtractor graphics,CallbackInfo callback) {
		CursedModeBadges.extract(graphics);
		CursedControlHud.extract(graphics);
		DigammaClientEffects.extractMessages(graphics);
	}
}
