/*
 * Hooks EndpointDomain so that the AmatGraph network does not treat uncharged fluid ducts as
 * endpoints, and so that gatherers implementing AmatAdmission.Gather get an admission check. The
 * present hook cuts endpoint lookup short when the neighbour block is an uncharged FluidDuctBlock.
 * During gather, an admission is stored on the gatherer at the head, and the current face key is
 * set around each provider call. At return, the gatherer is told whether it was admitted. The head
 * and return hooks share state only through the gatherer itself.
 */
package com.cytavo.mixin.hbm;

import com.hbm.api.fluidmk2.PipeData;
import com.hbm.blocks.network.FluidDuctBlock;
import com.hbm.uninos.graph.EdgeFaces;
import com.hbm.uninos.graph.EndpointDomain;
import com.hbm.uninos.graph.GatherFace;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;
import com.cytavo.blockentity.network.AmatAdmission;
import com.cytavo.blockentity.network.AmatGraph;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EndpointDomain.class)
public abstract class MixinEndpointDomain {
	@Inject(
			method = "present",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;hbm$endpoints()Lcom/hbm/uninos/graph/EndpointRegistry;"),
			cancellable = true
	)
	private void cytavo$chargedEndpoint(
			ServerLevel level, LevelNodeGraph<?> graph, long selfPos,
			LevelChunk chunk, @Nullable EdgeFaces edge, int dir, CallbackInfoReturnable<Long> cir,
			@Local(ordinal=1) LevelChunk neighbourChunk,
			@Local BlockPos neighbourPos
	) {
		// Only the AmatGraph network loaded for this level is changed; other graphs fall through
		// to the stock present logic.
		if (graph != AmatGraph.TYPE.loaded(level)) return;
		Block block = neighbourChunk.getBlockState(neighbourPos).getBlock();
		// An uncharged duct neighbour is not treated as an endpoint. Its attachment on this face
		// is cleared when an edge is given, and present is cancelled with a fixed return value
		// before it reaches the endpoint registry. Charged ducts and other blocks continue
		// normally.
		if (block instanceof FluidDuctBlock && !AmatGraph.isCharged(block)) {
			if (edge != null) edge.attachments[dir] = null;
			cir.setReturnValue(-9223372036854775805L);
		}
	}

	@Inject(method = "gather", at = @At("HEAD"))
	private void cytavo$capture(ServerLevel level, LevelNodeGraph<?> graph, NodeNetwork<?> net, Iterable<?> faces, EndpointDomain.Gatherer<?, ?, ?> gatherer, CallbackInfo ci) {
		// Stores an admission built for this level, graph and network on the gatherer before
		// gathering starts, so the return hook can read it back; the casts assume the graph
		// carries PipeData.
		if (gatherer instanceof AmatAdmission.Gather admitted)
			admitted.cytavo$admission(AmatAdmission.of(level, (LevelNodeGraph<PipeData>)graph, (NodeNetwork<PipeData>)net));
	}

	@Inject(method = "gather", at = @At("RETURN"))
	private void cytavo$admit(ServerLevel level, LevelNodeGraph<?> graph, NodeNetwork<?> net, Iterable<?> faces, EndpointDomain.Gatherer<?, ?, ?> gatherer, CallbackInfo ci) {
		if (!(gatherer instanceof AmatAdmission.Gather admitted)) return;
		AmatAdmission.Admission admission = admitted.cytavo$admission();
		// A null admission admits the gatherer; otherwise allow decides, using the fluid and the
		// state the gatherer collected during gather.
		admitted.cytavo$admitted(admission == null || admission.allow(level, (LevelNodeGraph<PipeData>)graph, (NodeNetwork<PipeData>)net, admitted.cytavo$fluid(), admitted));
	}

	@WrapOperation(
			method = "gather",
			at = @At(value = "INVOKE", target = "Lcom/hbm/uninos/graph/EndpointDomain$Gatherer;provider(Ljava/lang/Object;)V")
	)
	private void cytavo$providerFace(EndpointDomain.Gatherer<?, ?, ?> gatherer, Object provider, Operation<Void> original, @Local GatherFace<?, ?, ?> face) {
		// The face key is set for the length of each provider call and reset to 0 in the finally
		// block, so a provider is never tied to a stale face even if the call throws. Other
		// gatherers pass straight through.
		if (gatherer instanceof AmatAdmission.Gather admitted) {
			admitted.cytavo$face(face.posKey);
			try {
				original.call(gatherer, provider);
			} finally {
				admitted.cytavo$face(0L);
			}
			return;
		}
		original.call(gatherer, provider);
	}
}
