/*
 * Runs when prepare returns and decides whether its gather survives. An unadmitted gather is first
 * replaced with null. If a positive pending offer exists and the gather carries an admission and
 * is not serving, the offer is added to the gather, the admission is asked to allow it, and the
 * answer both sets the stored verdict and decides whether the gather or null is returned.
 */
package com.cytavo.mixin.hbm;

import com.hbm.api.fluidmk2.FluidForwarder;
import com.hbm.api.fluidmk2.FluidNetwork;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;
import com.cytavo.blockentity.network.AmatAdmission;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the admission decision to the scratchpad that prepare() returns.
 */
@Mixin(FluidNetwork.class)
public abstract class MixinFluidNetwork {
	@Inject(
			method = "prepare",
			at = @At("RETURN"),
			cancellable = true
	)
	private static void cytavo$settle(
			ServerLevel level,
			LevelNodeGraph<PipeData> graph,
			NodeNetwork<PipeData> network,
			Fluid fluid,
			DataComponentPatch components,
			CallbackInfoReturnable<Object> cir
	) {
		// The cast relies on the gather mixin making FluidGather implement this interface. The
		// return value may be null.
		AmatAdmission.Gather gather = (AmatAdmission.Gather)cir.getReturnValue();

		// A scratchpad that has not been admitted yields no result.
		if (gather != null && !gather.cytavo$admitted()) {
			cir.setReturnValue(null);
		}

		// The offer is read on every return, before any early exit, including when the result was
		// already cleared above.
		FluidForwarder producer = AmatAdmission.takeOffer();
		long available = AmatAdmission.offerAmount();
		// With no producer or a supply of 0 or less, the result from the check above stands.
		if (producer == null || available <= 0L) return;
		// Serving gathers, and gathers without an attached admission, also keep the earlier
		// result, which is null for any that are not admitted.
		if (gather == null || gather.cytavo$serving() || gather.cytavo$admission() == null) return;

		// The offer is added before the admission is asked, so the producer's supply is among the
		// providers that allow inspects.
		gather.cytavo$offer(producer, available);
		boolean admitted = gather.cytavo$admission()
				.allow(level, graph, network, fluid, gather);
		gather.cytavo$admitted(admitted);
		// The verdict is stored on the gather, because the regional round later checks
		// cytavo$admitted.
		cir.setReturnValue(admitted ? gather : null);
	}
}
