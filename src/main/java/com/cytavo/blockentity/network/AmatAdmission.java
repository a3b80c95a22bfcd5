/*
 * Chooses the anti-matter admission policy for a fluid network and holds a one-slot handoff for a
 * pending forwarder offer. of returns the charged policy when the graph is the level's loaded
 * charged graph, the ordinary policy when OrdinaryAntimatter handles the network, and null
 * otherwise. The offer slot is static, so all networks share it: offer stores a forwarder and
 * amount, takeOffer hands the forwarder out once and clears it, and offerAmount reads the amount,
 * which stays in place.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.fluidmk2.FluidForwarder;
import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/// Per-network admission policy for anti-matter fluid. A network either uses the charged graph,
/// ordinary anti-matter handling, or no admission at all.
public final class AmatAdmission {
	public interface Endpoints {
		int providers();
		FluidHandler provider(int i);
		BlockPos providerPosition(int i);
		long providerAvailable(int i);
		int receivers();
		FluidHandler receiver(int i);
	}

	@FunctionalInterface
	public interface Admission {
		boolean allow(ServerLevel level, LevelNodeGraph<PipeData> graph, NodeNetwork<PipeData> network, Fluid fluid, Endpoints endpoints);
	}

	public interface Gather extends Endpoints {
		void cytavo$face(long amount);
		@Nullable Admission cytavo$admission();
		void cytavo$admission(@Nullable Admission admission);
		boolean cytavo$admitted();
		void cytavo$admitted(boolean admitted);
		long cytavo$round();
		boolean cytavo$serving();
		void cytavo$offer(FluidForwarder forwarder, long amount);
		Fluid cytavo$fluid();
		DataComponentPatch cytavo$components();
	}

	private static final Admission CHARGED = AmatGraph::allow;
	private static final Admission ORDINARY = OrdinaryAntimatter::allow;
	/**
	 * A later offer overwrites one that has not yet been taken.
	 */
	private static @Nullable FluidForwarder offer;
	private static long offerAmount;

	private AmatAdmission() {}

	public static @Nullable Admission of(ServerLevel level, LevelNodeGraph<PipeData> graph, NodeNetwork<PipeData> network) {
		// This identity check comes before the ordinary case, so a charged graph always gets the
		// charged policy.
		if (graph == AmatGraph.TYPE.loaded(level))
			return CHARGED;
		return OrdinaryAntimatter.handles(network) ? ORDINARY : null;
	}

	public static void offer(@Nullable FluidForwarder forwarder, long amount) {
		offer = forwarder;
		offerAmount = amount;
	}

	public static @Nullable FluidForwarder takeOffer() {
		FluidForwarder forwarder = offer;
		offer = null;
		return forwarder;
	}

	public static long offerAmount() {
		return offerAmount;
	}
}
