/*
 * Notifies Cytavo's indexes as chunks change state in the chunk publication lifecycle. When a
 * block entity is loaded into the graph, any ControlProvider is registered with the level's
 * control event system. After a chunk is promoted, the APR and slop assemblies, the PWR geometry
 * index, welder wetness, cell faces and turbine shafts are told that it is readable. After
 * demotion, only the two assemblies, the PWR index and welder wetness are told that it is
 * unreadable. Every hook runs at TAIL, so the base method has finished before Cytavo reacts.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.ChunkPublication;
import com.cytavo.blockentity.machine.SlopAssembly;
import com.cytavo.blockentity.machine.WelderWetness;
import com.cytavo.blockentity.machine.apr.APRAssembly;
import com.cytavo.blockentity.machine.pwr.PWRGeometryIndex;
import com.cytavo.blockentity.machine.turbine.TurbineShafts;
import com.cytavo.capability.CellFaces;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlProvider;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells Cytavo's indexes when a chunk becomes readable after promotion and when it stops being
 * readable on demotion.
 */
@Mixin(ChunkPublication.class)
public abstract class MixinChunkPublication {
	@Inject(method = "graphLoad", at = @At("TAIL"))
	private static void cytavo$publishControl(ServerLevel level,BlockEntity blockEntity,CallbackInfo ci) {
		if (blockEntity instanceof ControlProvider provider)
			ControlEventSystem.get(level).addControllable(provider);
	}

	@Inject(method = "promoteNow", at = @At("TAIL"), remap = false)
	private static void cytavo$reactorReadable(ServerLevel sl, LevelChunk lc, CallbackInfo ci) {
		// The assemblies, cell faces and turbine shafts take the chunk position packed into a
		// long, while the PWR and welder indexes take the ChunkPos itself.
		APRAssembly.chunkReadabilityChanged(sl, lc.getPos().pack(), true);
		SlopAssembly.chunkReadabilityChanged(sl, lc.getPos().pack(), true);
		PWRGeometryIndex.residency(sl, lc.getPos(), true);
		WelderWetness.residency(sl, lc.getPos(), true);
		CellFaces.published(sl, lc.getPos().pack());
		TurbineShafts.readable(sl, lc.getPos().pack());
	}
	@Inject(method = "demote", at = @At("TAIL"), remap = false)
	private static void cytavo$reactorUnreadable(ServerLevel sl, ChunkPos pos, CallbackInfo ci) {
		// Demotion receives a ChunkPos rather than the chunk, so each position is packed here in
		// the same way as on promotion.
		APRAssembly.chunkReadabilityChanged(sl, pos.pack(), false);
		SlopAssembly.chunkReadabilityChanged(sl, pos.pack(), false);
		PWRGeometryIndex.residency(sl, pos, false);
		WelderWetness.residency(sl, pos, false);
	}
}
