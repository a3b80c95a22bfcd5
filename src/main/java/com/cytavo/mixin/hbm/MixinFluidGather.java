/*
 * Adds an admission record to HBM's per-solve gather object and exposes it through the
 * AmatAdmission.Gather interface. Discovery hooks on provider, receiver and foreign append entries
 * only while an admission is attached. The network prepare hook adds the pump's offer through
 * cytavo$offer and stores the verdict, which the regional round reads later. A reset at the end of
 * each solve clears the record, so the arrays are reused across solves and keep their capacity.
 */
package com.cytavo.mixin.hbm;

import com.hbm.api.fluidmk2.FluidForwarder;
import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.api.fluidmk2.FluidNetwork;
import com.cytavo.blockentity.network.AmatAdmission;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extends HBM's per-solve {@code FluidGather} scratchpad with an admission
 * record: the providers, their positions and available supply, and the
 * receivers seen during discovery, plus the admission verdict for the solve.
 */
@Mixin(targets = "com.hbm.api.fluidmk2.FluidNetwork$FluidGather")
public abstract class MixinFluidGather implements AmatAdmission.Gather {
	/**
	 * Shared empty starting arrays. The first append grows them to a capacity of 8.
	 */
	@Unique private static final FluidHandler[] cytavo$NO_HANDLERS = new FluidHandler[0];
	@Unique private static final long[] cytavo$NO_LONGS = new long[0];

	@Shadow Fluid fluid;
	@Shadow @Final DataComponentPatch components;
	@Shadow long round;
	@Shadow boolean serving;
	@Shadow long[] foreignViewPositions;
	@Shadow int foreignViewCount;

	/**
	 * Providers, positions and available are parallel arrays that share one index. Only the first
	 * cytavo$providerCount slots are live.
	 */
	@Unique private FluidHandler[] cytavo$providers = cytavo$NO_HANDLERS;
	/**
	 * Only the first cytavo$receiverCount slots are live. A handler can appear more than once,
	 * because no check is made against duplicates.
	 */
	@Unique private FluidHandler[] cytavo$receivers = cytavo$NO_HANDLERS;
	@Unique private long[] cytavo$positions = cytavo$NO_LONGS;
	@Unique private long[] cytavo$available = cytavo$NO_LONGS;
	@Unique private int cytavo$providerCount;
	@Unique private int cytavo$receiverCount;
	/**
	 * The packed block position of the face currently being discovered. Each provider recorded by
	 * the provider hook is stored at this position.
	 */
	@Unique private long cytavo$face;
	@Unique private AmatAdmission.@Nullable Admission cytavo$admission;
	/**
	 * The admission verdict for this solve. It starts false and is set back to false by reset, so
	 * a gather that nothing has admitted reads as refused.
	 */
	@Unique private boolean cytavo$admitted;

	@Override public int providers() { return cytavo$providerCount; }
	@Override public FluidHandler provider(int index) {
		// The bound is the live count, not the array length, so stale slots beyond the count are
		// never returned.
		if (index < 0 || index >= cytavo$providerCount) throw new IndexOutOfBoundsException(index);
		return cytavo$providers[index];
	}
	@Override public BlockPos providerPosition(int index) {
		if (index < 0 || index >= cytavo$providerCount) throw new IndexOutOfBoundsException(index);
		// Positions are stored packed as longs and unpacked on each read.
		return BlockPos.of(cytavo$positions[index]);
	}
	@Override public long providerAvailable(int index) {
		if (index < 0 || index >= cytavo$providerCount) throw new IndexOutOfBoundsException(index);
		return cytavo$available[index];
	}
	@Override public int receivers() { return cytavo$receiverCount; }
	@Override public FluidHandler receiver(int index) {
		if (index < 0 || index >= cytavo$receiverCount) throw new IndexOutOfBoundsException(index);
		return cytavo$receivers[index];
	}

	@Override public void cytavo$face(long position) { cytavo$face = position; }
	@Override public AmatAdmission.@Nullable Admission cytavo$admission() { return cytavo$admission; }
	@Override public void cytavo$admission(AmatAdmission.@Nullable Admission admission) { cytavo$admission = admission; }
	@Override public boolean cytavo$admitted() { return cytavo$admitted; }
	@Override public void cytavo$admitted(boolean admitted) { cytavo$admitted = admitted; }
	@Override public long cytavo$round() { return round; }
	@Override public boolean cytavo$serving() { return serving; }
	@Override public Fluid cytavo$fluid() { return fluid; }
	@Override public DataComponentPatch cytavo$components() { return components; }

	/**
	 * A provider already recorded under the same handler, or under a handler that forwards to it,
	 * keeps the larger of its current and offered supply. For example, a forwarding entry recorded
	 * with 0 becomes 500 after an offer of 500.
	 */
	@Override public void cytavo$offer(FluidForwarder provider, long offered) {
		for (int i = 0; i < cytavo$providerCount; i++) {
			if (cytavo$providers[i] == provider || cytavo$providers[i].forwardingEndpoint() == provider) {
				cytavo$available[i] = Math.max(cytavo$available[i], offered);
				return;
			}
		}
		// An unmatched producer is appended at its own block position, unlike the discovery hook,
		// which uses the current face.
		cytavoProvider(provider, provider.getBlockPos().asLong(), offered);
	}

	@Unique
	private int cytavoProvider(FluidHandler provider, long position, long available) {
		if (cytavo$providerCount == cytavo$providers.length) {
			// Capacity starts at 8 and then doubles: 0 to 8, 8 to 16, 16 to 32. All three parallel
			// arrays grow together, so they keep a single shared index.
			int capacity = Math.max(8, cytavo$providerCount * 2);
			cytavo$providers = Arrays.copyOf(cytavo$providers, capacity);
			cytavo$positions = Arrays.copyOf(cytavo$positions, capacity);
			cytavo$available = Arrays.copyOf(cytavo$available, capacity);
		}
		int index = cytavo$providerCount;
		cytavo$providers[index] = provider;
		cytavo$positions[index] = position;
		cytavo$available[index] = available;
		cytavo$providerCount = index + 1;
		return index;
	}

	@Unique
	private void cytavoReceiver(FluidHandler receiver) {
		// Grows the same way as the provider arrays: to at least 8, then doubling.
		if (cytavo$receiverCount == cytavo$receivers.length)
			cytavo$receivers = Arrays.copyOf(cytavo$receivers, Math.max(8, cytavo$receivers.length * 2));
		cytavo$receivers[cytavo$receiverCount++] = receiver;
	}

	// Records each discovered provider at the current face, with the best
	// tracked supply across its providing lanes unless it forwards elsewhere.
	@Inject(method = "provider(Lcom/hbm/api/fluidmk2/FluidHandler;)V", at = @At(
			value = "INVOKE",
			target = "Lcom/hbm/api/fluidmk2/FluidHandler;forwardingEndpoint()Lcom/hbm/api/fluidmk2/FluidForwarder;"))
	private void cytavo$provider(FluidHandler provider, CallbackInfo ci) {
		// With no admission attached, discovery is left exactly as HBM does it.
		if (cytavo$admission == null) return;
		// The position is whatever was last passed to cytavo$face, not the provider's own block.
		int index = cytavoProvider(provider, cytavo$face, 0L);
		// A forwarding provider keeps 0 supply here. A later cytavo$offer can still raise it.
		if (provider.forwardingEndpoint() != null) return;
		// Each pass takes the lowest set bit as the lane index and then clears it. For example, a
		// mask of 0b1010 visits lane 1 and then lane 3, and the entry keeps the largest tracked
		// supply among them.
		for (int lanes = provider.providingPressureMask(fluid, components); lanes != 0; lanes &= lanes - 1)
			cytavo$available[index] = Math.max(cytavo$available[index],
					FluidNetwork.trackedSupply(provider, fluid, components, Integer.numberOfTrailingZeros(lanes)));
	}

	@Inject(method = "receiver(Lcom/hbm/api/fluidmk2/FluidHandler;)V", at = @At(
			value = "INVOKE",
			target = "Lcom/hbm/api/fluidmk2/FluidHandler;forwardingEndpoint()Lcom/hbm/api/fluidmk2/FluidForwarder;"))
	private void cytavo$receiver(FluidHandler receiver, CallbackInfo ci) {
		// Receivers whose receiving mask is 0 for this fluid and these components are not
		// recorded.
		if (cytavo$admission != null && receiver.receivingPressureMask(fluid, components) != 0)
			cytavoReceiver(receiver);
	}

	@WrapOperation(method = "foreign(Lcom/hbm/api/fluidmk2/FluidNetwork$FaceCache;Lcom/hbm/api/fluidmk2/ForeignFluidEndpoint;)V", at = @At(
			value = "INVOKE",
			target = "Lcom/hbm/api/fluidmk2/FluidNetwork;availableDemand(Lcom/hbm/api/fluidmk2/FluidHandler;Lnet/minecraft/world/level/material/Fluid;Lnet/minecraft/core/component/DataComponentPatch;I)J"))
	private long cytavo$foreign(
			FluidHandler endpoint, Fluid fluid, DataComponentPatch components, int lane,
			Operation<Long> original, @Local(ordinal = 0) long offered) {
		// The original demand is returned whether or not anything is recorded, so HBM's own
		// foreign handling is unchanged.
		long demand = original.call(endpoint, fluid, components, lane);
		if (cytavo$admission != null) {
			// A face can offer and demand the same fluid. Keep both as properties
			// of that exact endpoint rather than deduplicating by fluid/network.
			if (offered > 0L)
				cytavoProvider(endpoint, foreignViewPositions[foreignViewCount - 1],
						FluidNetwork.trackedSupply(endpoint, fluid, components, 0));
			if (demand > 0L) cytavoReceiver(endpoint);
		}
		return demand;
	}

	@Inject(method = "reset", at = @At("TAIL"))
	private void cytavo$reset(CallbackInfo ci) {
		// Clears the handler slots up to the live counts so that the reused arrays hold no
		// handlers from the previous solve. The position and supply arrays are left as they are,
		// because the counts already hide them.
		Arrays.fill(cytavo$providers, 0, cytavo$providerCount, null);
		Arrays.fill(cytavo$receivers, 0, cytavo$receiverCount, null);
		cytavo$receiverCount = 0;
		cytavo$providerCount = 0;
		// Clearing the admission turns the discovery hooks off until the next solve attaches a new
		// one.
		cytavo$admission = null;
		cytavo$admitted = false;
	}
}
