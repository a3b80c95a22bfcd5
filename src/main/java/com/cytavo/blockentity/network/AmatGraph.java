/*
 * Graph provider for the charged-fluid network, with one saved graph kind per level. Each tick
 * raises the graph's round counter, makes every network pay once for that round, and then hands
 * ordinary fluid ticking to FluidPipeGraphProvider. To pay, chargers top up the network's credit
 * toward TARGET, and then CONSUMPTION is taken from the owners in sorted position order. allow
 * also pays first and then admits only magnetic fluids on a network with positive credit. Owner
 * positions are cached in the network attachment.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.fluidmk2.FluidPipeGraphProvider;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.uninos.graph.GraphNode;
import com.hbm.uninos.graph.GraphProvider;
import com.hbm.uninos.graph.GraphSegment;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.network.AmatChargerBlock;
import com.cytavo.blocks.network.AmatPipeBlock;
import com.cytavo.inventory.fluid.trait.FT_Magnetic;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;

public final class AmatGraph implements GraphProvider<PipeData> {
	/**
	 * TARGET is the credit chargers fill a network up to each round, and CONSUMPTION is the credit
	 * drained per round.
	 */
	public static final long TARGET = 1000L;
	public static final long CONSUMPTION = 50L;
	private static final AmatGraph PROVIDER = new AmatGraph();
	public static final LevelNodeGraph.Kind<PipeData> TYPE
		= CursedGraphKinds.kind(PROVIDER,"charged_fluid");
	private AmatGraph() { }
	public static void register() { } // do nothing (load cytavo class)
	public static boolean isCharged(Block block) { return block instanceof AmatPipeBlock || block instanceof AmatChargerBlock; }
	public static LevelNodeGraph<PipeData> get(ServerLevel level) { return LevelNodeGraph.getOrCreate(level,TYPE); }

	static boolean allow(ServerLevel level,LevelNodeGraph<PipeData> graph,
		NodeNetwork<PipeData> net,Fluid fluid,AmatAdmission.Endpoints endpoints
	) {
		pay(level,graph,net);
		// pay runs even for a non-magnetic fluid, and the && skips the credit sum in that case.
		return NTMFluidProperties.hasTrait(fluid,FT_Magnetic.class) && credit(level,net)>0L;
	}
	@Override public boolean dataCompatible(PipeData a,PipeData b) { return a.equals(b); }
	public Codec<List<PipeData>> dataTableCodec() { return PipeData.CODEC.listOf(); }
	public void onNetsMerged(NodeNetwork<PipeData> keep,NodeNetwork<PipeData> drain) {
		AmatPaymentAccess paid = (AmatPaymentAccess)keep;
		// The merged network keeps the later paid round: if keep paid round 5 and drain paid round
		// 7, keep becomes 7, so neither side's round is paid twice.
		paid.cytavo$paidRound(Math.max(paid.cytavo$paidRound(),((AmatPaymentAccess)drain).cytavo$paidRound()));
	}
	private static long[] owners(ServerLevel level,NodeNetwork<PipeData> net) {
		// The cache is reused for as long as the attachment holds a long array.
		if (net.attachment instanceof long[]) return (long[])net.attachment;
		LongArrayList owners = new LongArrayList();
		for (GraphNode<PipeData> node : net.nodes) addOwner(level,owners,node.posKey);
		for (GraphSegment<PipeData> segment : net.segments)
			for (int i = 0; i<segment.cellCount(); i++) addOwner(level,owners,segment.cellAt(i));
		long[] result = owners.toLongArray();
		// Sorting fixes the order in which owners are topped up and drained.
		Arrays.sort(result);
		net.attachment = result;
		return result;
	}
	private static void addOwner(ServerLevel level,LongArrayList owners,long pos) {
		// A position is listed only if its owner holds credit at caching time or is a charger.
		if (ChunkUtil.blockEntityIfLoaded(level,BlockPos.of(pos)) instanceof AmatChargeOwner
			owner && (owner.credit()>0L || owner instanceof AmatChargerBlockEntity))
			owners.add(pos);
	}
	public static long credit(ServerLevel level,NodeNetwork<PipeData> net) {
		long result = 0L;
		for (long pos : owners(level,net)) {
			BlockEntity entity = ChunkUtil.blockEntityIfLoaded(level,BlockPos.of(pos));
			// addExact throws ArithmeticException instead of wrapping if the sum overflows.
			if (entity instanceof AmatChargeOwner owner) result = Math.addExact(result,owner.credit());
		}
		return result;
	}
	private static void pay(ServerLevel level,LevelNodeGraph<PipeData> graph,NodeNetwork<PipeData> net) {
		AmatRoundAccess round = (AmatRoundAccess)graph;
		AmatPaymentAccess paid = (AmatPaymentAccess)net;
		// Outside a tick the flag is false, so a call counts toward the next round. With a counter
		// of 10, allow pays for round 11, and the next tick raises the counter to 11 with the flag
		// set and then skips this network.
		long current = round.cytavo$chargedRound()+(round.cytavo$chargedRoundActive()?0:1);
		if (paid.cytavo$paidRound()==current) return;
		long credit = credit(level,net);
		for (long pos : owners(level,net)) {
			// With credit 940 and a first charger holding 30 power, 30 is moved and credit becomes
			// 970, and the next charger then supplies at most 30.
			if (credit>=TARGET) break;
			BlockEntity entity = ChunkUtil.blockEntityIfLoaded(level,BlockPos.of(pos));
			if (entity instanceof AmatChargerBlockEntity charger) {
				long amount = Math.min(charger.getPower(),TARGET-credit);
				if (amount>0L) {
					charger.usePower(amount);
					charger.addCredit(amount);
					credit+=amount;
				}
			}
		}
		// A network with only 20 credit loses just those 20, taken from owners in order.
		long remaining = Math.min(credit,CONSUMPTION);
		for (long pos : owners(level,net)) {
			if (remaining==0L) break;
			BlockEntity entity = ChunkUtil.blockEntityIfLoaded(level,BlockPos.of(pos));
			if (entity instanceof AmatChargeOwner owner) {
				long amount = Math.min(remaining,owner.credit());
				owner.consumeCredit(amount);
				remaining-=amount;
			}
		}
		paid.cytavo$paidRound(current);
	}
	public void tick(ServerLevel level,LevelNodeGraph<PipeData> graph) {
		AmatRoundAccess round = (AmatRoundAccess)graph;
		round.cytavo$chargedRound(round.cytavo$chargedRound()+1L);
		// The flag makes pay use the counter as-is, and the finally clears it even when a
		// network's tick throws.
		round.cytavo$chargedRoundActive(true);
		try {
			for (NodeNetwork<PipeData> net : graph.networks()) pay(level,graph,net);
			// Fluid ticking runs after payment, so allow calls during it find their network
			// already paid for this round.
			FluidPipeGraphProvider.INSTANCE.tick(level,graph);
		} finally { round.cytavo$chargedRoundActive(false); }
	}
}
