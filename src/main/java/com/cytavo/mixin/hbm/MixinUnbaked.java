/*
 * Replaces baking of the detonator laser item model entirely: bake returns LaserItemModel.bake,
 * built from the same context, base identifier and transformation.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.render.DetonatorLaserItemRenderer;
import com.cytavo.client.render.LaserItemModel;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DetonatorLaserItemRenderer.Unbaked.class, remap = false)
public abstract class MixinUnbaked {
	/**
	 * Base model identifier of the unbaked model, passed on unchanged.
	 */
	@Shadow
	@Final
	private Identifier base;

	@Inject(method = "bake", at = @At("HEAD"), cancellable = true)
	private void cytavo$authoredFrames(ItemModel.BakingContext context, Matrix4fc transformation,
		CallbackInfoReturnable<ItemModel> callback) {
		// Setting a return value at HEAD cancels the method, so none of the original bake body
		// runs.
		callback.setReturnValue(LaserItemModel.bake(context, base, transformation));
	}
}
