/*
 * Links seismic handling to impact processing. Each server tick,
 * SeismicWorldState.beforeImpactTick runs before ImpactWorldHandler's own tick body. Inside
 * impactEffects, each chunk-position read first reports the world and chunk to
 * ImpactSeismic.selectedChunk, then returns the original getPos result unchanged.
 */
package com.cytavo.mixin.hbm;

import com.hbm.handler.ImpactWorldHandler;
import com.hbm.saveddata.TomSaveData;
import com.cytavo.handler.seismic.ImpactSeismic;
import com.cytavo.handler.seismic.SeismicWorldState;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ImpactWorldHandler.class)
public abstract class MixinImpactWorldHandler {
	/**
	 * HEAD placement prepares the seismic state before anything else in the handler's tick body.
	 */
	@Inject(method = "onServerTick",at = @At("HEAD"))
	private static void cytavo$seismicTick(MinecraftServer server,CallbackInfo ci) {
		SeismicWorldState.beforeImpactTick(server);
	}

	@WrapOperation(
			method = "impactEffects",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/world/level/chunk/LevelChunk;getPos()Lnet/minecraft/world/level/ChunkPos;"
			)
	)
	private static ChunkPos cytavo$selectedChunk(
			LevelChunk chunk,
			Operation<ChunkPos> original,
			ServerLevel world,
			TomSaveData data
	) {
		// The wrapper only observes: ImpactSeismic sees the same chunk impactEffects reads, and
		// the returned ChunkPos is whatever the original call yields.
		ImpactSeismic.selectedChunk(world,chunk);
		return original.call(chunk);
	}
}
