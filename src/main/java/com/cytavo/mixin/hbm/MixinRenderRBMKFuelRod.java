/*
 * Tints the Cherenkov glow of RBMK fuel rods by glow profile. extractRenderState copies the rod's
 * profile into its render state. submit's second custom-geometry call is then wrapped, so a
 * non-zero profile draws with its own render type and stacked geometry. Those render types are
 * built lazily from CHERENKOV's state and CursedRBMKFuelColor's channels, and are cached per
 * profile.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.rbmk.RBMKRodBlockEntity;
import com.hbm.client.render.RBMKFuelRodRenderer;
import com.hbm.render.util.Vertices;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKFuelColor;
import com.cytavo.client.render.SourceDrawTint;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.lib.util.RendererReloadCache;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RBMKFuelRodRenderer.class)
public abstract class MixinRenderRBMKFuelRod {
	@Shadow @Final
	private static RenderType CHERENKOV;
	/**
	 * Each distinct profile builds one render type, named cytavo_rbmk_glow_ followed by the
	 * profile number, with that profile's red, green and blue channels and a final argument of
	 * 0.1F.
	 */
	@Unique
	private static final RendererReloadCache<Integer,RenderType> cursed$glows = new RendererReloadCache<>(profile -> SourceDrawTint.create(
		"cytavo_rbmk_glow_" + profile,
		CHERENKOV.state,
		CursedRBMKFuelColor.red(profile),
		CursedRBMKFuelColor.green(profile),
		CursedRBMKFuelColor.blue(profile),
		0.1F
	));

	@Inject(method = "extractRenderState(Lcom/hbm/blockentity/machine/rbmk/RBMKRodBlockEntity;Lcom/hbm/client/render/RBMKFuelRodRenderer$State;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",at = @At("TAIL"),remap = false)
	private void cursed$captureColor(RBMKRodBlockEntity owner,RBMKFuelRodRenderer.State state,float partialTick,Vec3 camera,ModelFeatureRenderer.@Nullable CrumblingOverlay breaking,CallbackInfo callback) {
		// Runs at TAIL, so the profile is stored after the original extraction has filled the
		// state.
		state.cursed$glowProfile(owner.cursed$glowProfile());
	}

	@WrapOperation(method = "submit(Lcom/hbm/client/render/RBMKFuelRodRenderer$State;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",at = @At(value = "INVOKE",target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitCustomGeometry(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/rendertype/RenderType;Lnet/minecraft/client/renderer/SubmitNodeCollector$CustomGeometryRenderer;)V",ordinal = 1),remap = false)
	private void cursed$sourceGlow(SubmitNodeCollector collector,PoseStack poses,RenderType type,SubmitNodeCollector.CustomGeometryRenderer geometry,Operation<Void> original,@Local(argsOnly = true)RBMKFuelRodRenderer.State state) {
		int profile = state.cursed$glowProfile();
		// Profile 0 keeps the original render type and geometry unchanged.
		if (profile == 0) {
			original.call(collector,poses,type,geometry);
			return;
		}
		// Clamped so a rod with 0 layers gives a height of 0 rather than -1, which still emits one
		// square at y 0. The light value is copied into a local, so the lambda captures it now.
		int height = Math.max(0,state.layers - 1);
		int light = state.lightCoords;
		original.call(collector,poses,cursed$glows.get(profile),(SubmitNodeCollector.CustomGeometryRenderer)(pose,output) -> {
			// Stacks 1-by-1 horizontal squares every quarter block. With 3 layers the height is 2,
			// so y runs 0, 0.25 … 2, giving 9 squares of 4 vertices each.
			for (float y = 0F; y <= height; y += 0.25F) {
				Vertices.emit(output,pose,-0.5F,y,-0.5F,-1,0,0,light,0,0,1);
				Vertices.emit(output,pose,-0.5F,y,0.5F,-1,0,0,light,0,0,1);
				Vertices.emit(output,pose,0.5F,y,0.5F,-1,0,0,light,0,0,1);
				Vertices.emit(output,pose,0.5F,y,-0.5F,-1,0,0,light,0,0,1);
			}
		});
	}
}
