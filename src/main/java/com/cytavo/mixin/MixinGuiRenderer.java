/*
 * Lets PWR fuel GUI elements be drawn by a separate pass in between ordinary GUI draws. While an
 * element is being meshed, a fuel element is remembered, the draw record added for it is tagged,
 * and merging with the draws next to it is prevented. When a draw range that contains a tagged
 * draw is executed, the range is split into ordinary sub-ranges and fuel passes, and vanilla's
 * execution is cancelled. The fuel pass is created lazily, releases its depth on atlas
 * invalidation and is discarded on close.
 */
package com.cytavo.mixin;

import com.cytavo.client.gui.PWRGuiDraw;
import com.cytavo.client.render.PWRGuiFuel;
import com.cytavo.client.render.PWRGuiFuelPass;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.StagedVertexBuffer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiRenderer.class)
public abstract class MixinGuiRenderer {

	@Shadow @Final private List<?> draws;
	@Shadow @Final private StagedVertexBuffer vertexBuffer;
	@Shadow @Final private FeatureRenderDispatcher featureRenderDispatcher;
	@Shadow private StagedVertexBuffer.@Nullable Draw previousDraw;

	/**
	 * Non-null only during an addElementToMesh call for a fuel element; it is reset when that call
	 * returns.
	 */
	@Unique private @Nullable PWRGuiFuel cytavo$buildingFuel;
	/**
	 * Created at the first executed range that contains fuel, then closed and cleared on close.
	 */
	@Unique private @Nullable PWRGuiFuelPass cytavo$fuelPass;

	@Inject(method = "addElementToMesh", at = @At("HEAD"))
	private void cytavo$beginFuel(GuiElementRenderState element, CallbackInfo callback) {
		cytavo$buildingFuel = element instanceof PWRGuiFuel fuel ? fuel : null;
		// Keep a fuel element from being merged into the previous draw.
		if (cytavo$buildingFuel != null) {
			previousDraw = null;
		}
	}

	@ModifyArg(
		method = "addElementToMesh",
		at = @At(
			value = "INVOKE",
			target = "Ljava/util/List;add(Ljava/lang/Object;)Z"
		),
		index = 0
	)
	private Object cytavo$markFuel(Object rawDraw) {
		// Draws added while no fuel element is being meshed pass through untagged. The cast works
		// because MixinGuiRendererDraw makes each Draw a PWRGuiDraw.
		if (cytavo$buildingFuel != null) {
			((PWRGuiDraw)rawDraw).cytavo$guiFuel(cytavo$buildingFuel);
		}
		return rawDraw;
	}

	@Inject(method = "addElementToMesh", at = @At("RETURN"))
	private void cytavo$endFuel(GuiElementRenderState element, CallbackInfo callback) {
		// The element after a fuel element starts a fresh draw as well.
		if (cytavo$buildingFuel != null) {
			previousDraw = null;
		}
		cytavo$buildingFuel = null;
	}

	@Inject(method = "executeDrawRange", at = @At("HEAD"), cancellable = true)
	private void cytavo$drawFuel(
		Supplier<String> debugGroup,
		RenderTarget renderTarget,
		GpuBufferSlice dynamicTransformsUbo,
		int from,
		int to,
		CallbackInfo callback
	) {
		// A first scan checks whether any draw from from up to to carries fuel; ranges without
		// fuel fall through to vanilla.
		boolean containsFuel = false;
		for (int i = from; i < to; i++) {
			if (((PWRGuiDraw)draws.get(i)).cytavo$guiFuel() != null) {
				containsFuel = true;
				break;
			}
		}
		if (!containsFuel) {
			return;
		}

		if (cytavo$fuelPass == null) {
			cytavo$fuelPass = new PWRGuiFuelPass();
		}

		// For example, with from = 0, to = 5 and fuel at index 2, the loop calls ordinary(0, 2),
		// draws the fuel for draw 2 and sets ordinaryFrom to 3. The call after the loop then runs
		// ordinary(3, 5).
		int ordinaryFrom = from;
		for (int i = from; i < to; i++) {
			PWRGuiFuel fuel = ((PWRGuiDraw)draws.get(i)).cytavo$guiFuel();
			if (fuel == null) {
				continue;
			}

			PWRGuiFuelPass.ordinary(
				draws,
				vertexBuffer,
				debugGroup,
				renderTarget,
				dynamicTransformsUbo,
				ordinaryFrom,
				i
			);
			cytavo$fuelPass.draw(
				fuel,
				featureRenderDispatcher,
				renderTarget
			);
			ordinaryFrom = i + 1;
		}
		PWRGuiFuelPass.ordinary(
			draws,
			vertexBuffer,
			debugGroup,
			renderTarget,
			dynamicTransformsUbo,
			ordinaryFrom,
			to
		);
		// Cancelling keeps vanilla from drawing the same range a second time.
		callback.cancel();
	}

	@Inject(method = "invalidateItemAtlas", at = @At("HEAD"))
	private void cytavo$releaseDepth(CallbackInfo callback) {
		// Atlas invalidation releases only the pass's depth and keeps the pass itself.
		if (cytavo$fuelPass != null) {
			cytavo$fuelPass.releaseDepth();
		}
	}

	@Inject(method = "close", at = @At("HEAD"))
	private void cytavo$closeFuel(CallbackInfo callback) {
		// Clearing the field makes the next range with fuel create a new pass.
		if (cytavo$fuelPass != null) {
			cytavo$fuelPass.close();
			cytavo$fuelPass = null;
		}
	}
}
