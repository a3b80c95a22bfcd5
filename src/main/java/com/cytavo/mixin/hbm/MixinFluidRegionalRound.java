/*
 * Wraps every call that asks a pump for its direct output during discovery and pump building. When
 * the pipe node in front of the pump refuses it, the wrapper answers null instead. The check uses
 * the round's graph, its fluid and HBM's global round counter, and it reads the admission verdict
 * stored on the network's distributor.
 */
package com.cytavo.mixin.hbm;

import com.hbm.api.fluidmk2.FluidForwarder;
import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.api.fluidmk2.FluidNetwork;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.uninos.graph.GraphNode;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.cytavo.blockentity.network.AmatAdmission;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.Direction;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Refuses a pump's direct output into a network of the same fluid whose
 * distributor was not admitted in the current round.
 */
@Mixin(targets = "com.hbm.api.fluidmk2.FluidRegionalRound")
public abstract class MixinFluidRegionalRound {
	@Shadow private LevelNodeGraph<PipeData> graph;
	@Shadow private Fluid fluid;

	@WrapOperation(
			method = {"discover()V", "buildPump"},
			at = @At(
					value = "INVOKE",
					target = "Lcom/hbm/api/fluidmk2/FluidForwarder;directOutput(Lnet/minecraft/world/level/material/Fluid;)Lcom/hbm/api/fluidmk2/FluidHandler;"
			)
	)
	private @Nullable FluidHandler cytavo$refusedOutput(
			FluidForwarder pump,
			Fluid type,
			Operation<FluidHandler> original
	) {
		// A null output makes the round treat the pump as having no direct output. Otherwise the
		// original lookup is made.
		return cytavoRefused(pump) ? null : original.call(pump, type);
	}

	@Unique
	private boolean cytavoRefused(FluidForwarder pump) {
		Direction face = pump.output();
		// The node checked is the block directly beyond the pump's output face.
		GraphNode<PipeData> first = graph.getNode(pump.getBlockPos().relative(face).asLong());
		// The pump is not refused if there is no node there, if the node carries a different
		// fluid, or if the node is closed on the side facing the pump.
		if (first == null
				|| first.data.fluid() != fluid
				|| !first.isOpen(face.getOpposite())) return false;

		// Refused unless the distributor is a gather from the current global round that was
		// admitted. For example, a gather admitted in an earlier round still refuses, because its
		// round number no longer matches.
		return !(first.net.distributor instanceof AmatAdmission.Gather gather
				&& gather.cytavo$round() == FluidNetwork.round
				&& gather.cytavo$admitted());
	}
}
