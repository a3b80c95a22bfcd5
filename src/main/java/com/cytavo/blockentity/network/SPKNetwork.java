/*
 * Moves SPK from a provider into the receivers reachable from the neighbouring block. With no
 * loaded graph network at the neighbour, it feeds that block's receiver directly. Otherwise it
 * drains the network's pending face probes through present, which caches a receiver lookup per
 * face. It then gathers each distinct receiver's demand into a State reused from the network's
 * distributor slot, and lets Distribution.serve split the supply. The provider is debited only on
 * a committed, non-zero transfer.
 */
package com.cytavo.blockentity.network;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.platform.BlockLookupCache;
import com.hbm.uninos.graph.Distribution;
import com.hbm.uninos.graph.EdgeFaces;
import com.hbm.uninos.graph.GraphNode;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;
import com.hbm.util.ChunkUtil;
import com.mojang.datafixers.util.Unit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/** Settles provider supply across receivers reachable through the SPK graph. */
public final class SPKNetwork {
	private static final LevelNodeGraph.FaceProbe<Unit> PROBE = SPKNetwork::present;
	private static final Distribution.Apply<SPKReceiver> COMMIT =
			(receiver,accepted) -> accepted(receiver,accepted,false);
	private static final Distribution.Apply<SPKReceiver> SIMULATE =
			(receiver,accepted) -> accepted(receiver,accepted,true);

	private SPKNetwork() {}

	/**
	 * Returns the amount receivers accepted. A simulation changes neither the provider nor the
	 * saved cursor.
	 */
	public static long provide(ServerLevel level,SPKProvider provider,BlockPos neighbor,Direction facing,boolean simulate) {
		if (!provider.canConnectSPK(facing)) return 0L;
		// Example: 500 sendable at speed 200 gives a supply of 200.
		long supply = Math.min(provider.getSendable(),provider.getSPKProviderSpeed());
		if (supply < 0L) throw new IllegalStateException("Negative SPK supply");
		if (supply == 0L) return 0L;

		BlockState adjacent = ChunkUtil.blockStateIfLoaded(level,neighbor);
		if (adjacent == null) return 0L;
		Direction attachedFacing = facing.getOpposite();
		if (SPKContracts.CONNECTOR.at(level,neighbor,adjacent,attachedFacing) == null) return 0L;

		LevelNodeGraph<Unit> graph = SPKGraph.TYPE.loaded(level);
		NodeNetwork<Unit> network = graph == null ? null : graph.networkAt(neighbor.asLong());
		if (network == null) {
			SPKReceiver receiver = SPKContracts.RECEIVER.at(level,neighbor,adjacent,attachedFacing);
			// A provider never feeds itself through the direct path.
			if (receiver == null || receiver == provider) return 0L;
			long demand = demand(receiver);
			long accepted = accepted(receiver,Math.min(supply,demand),simulate);
			if (!simulate && accepted != 0L) provider.setTransferredSpk(accepted);
			return accepted;
		}

		State state;
		// State lives on the network between calls. The busy flag rejects a nested settlement of
		// the same network.
		if (network.distributor instanceof State reusable) state = reusable;
		else network.distributor = state = new State();
		if (state.busy) throw new IllegalStateException("Reentrant SPK settlement");
		state.busy = true;
		try {
			for (GraphNode<Unit> node : graph.drainProbes(network,level,PROBE)) {
				EdgeFaces faces = node.ef;
				if (faces == null) continue;
				// Only faces both active and probed are visited. mask &= mask - 1 clears the
				// lowest bit each step, so 0b100100 visits faces 2 then 5.
				int active = faces.activeMask & faces.probedMask;
				for (int mask = active; mask != 0; mask &= mask - 1) {
					int face = Integer.numberOfTrailingZeros(mask);
					if (!(faces.attachments[face] instanceof Face cached))
						throw new IllegalStateException("SPK active face has no cached contact");
					SPKReceiver receiver = cached.receiver.find();
					// A cached lookup that finds no receiver marks the face stale for the graph to
					// re-probe.
					if (receiver == null) {graph.markFaceStale(network,node,faces,face);continue;}
					// The seen set counts a receiver touching several faces only once, and the
					// provider itself is skipped.
					if (receiver == provider || !state.seen.add(receiver)) continue;
					long demand = demand(receiver);
					if (demand != 0L) state.receivers.add(receiver,demand);
				}
			}

			// serve may move the cursor. A simulation restores it so the next real settlement
			// starts from the same place.
			int committedCursor = state.cursor[0];
			state.supply.set(supply);
			state.delivered.set(0L);
			Distribution.serve(state.tiers,state.supply,state.receivers.total,state.settlement,
					state.delivered,state.cursor,0,simulate ? SIMULATE : COMMIT);
			if (simulate) state.cursor[0] = committedCursor;
			long transferred = state.delivered.limit();
			if (!simulate && transferred != 0L) provider.setTransferredSpk(transferred);
			return transferred;
		} finally {
			// Runs even when an exception is thrown, leaving the State empty and not busy for the
			// next call.
			state.receivers.clear();
			state.seen.clear();
			state.busy = false;
		}
	}

	/**
	 * Demand is the smaller of free space and rate. Example: stored 800, max 1000, rate 150 gives
	 * min(200, 150) = 150. Negative figures throw.
	 */
	private static long demand(SPKReceiver receiver) {
		long stored = receiver.getSPK();
		long available = receiver.getMaxSPK() - stored;
		long rate = receiver.getSPKReceiverSpeed();
		if (stored < 0L || available < 0L || rate < 0L)
			throw new IllegalStateException("Invalid SPK receiver capacity or rate");
		return Math.min(available,rate);
	}

	/**
	 * transferSPK returns the part not taken. A request of 150 with a remainder of 30 yields 120.
	 */
	private static long accepted(SPKReceiver receiver,long request,boolean simulate) {
		if (request == 0L) return 0L;
		long remaining = receiver.transferSPK(request,simulate);
		if (remaining < 0L || remaining > request)
			throw new IllegalStateException("SPK receiver returned invalid remainder");
		return request - remaining;
	}

	/**
	 * Returns Long.MIN_VALUE + 3 for face 6, for a neighbour already in the graph, or for a
	 * neighbour that is not a receiver. Returns the neighbour's chunk key when that chunk is
	 * unreadable. Returns Long.MIN_VALUE + 2 after caching a Face for a receiver.
	 */
	private static long present(ServerLevel level,LevelNodeGraph<Unit> graph,long block,LevelChunk chunk,
			@Nullable EdgeFaces cache,int face) {
		// Index 6 lies beyond the six Direction values.
		if (face == 6) return Long.MIN_VALUE + 3;
		long neighbor = LevelNodeGraph.offset(block,Direction.VALUES[face]);
		if (graph.containsCell(neighbor)) return Long.MIN_VALUE + 3;
		BlockPos neighborPos = BlockPos.of(neighbor);
		LevelChunk target = MultiblockCoreBlock.readableChunk(level,neighborPos.getX(),neighborPos.getZ(),chunk);
		if (target == null) return LevelNodeGraph.chunkOf(neighbor);
		Direction toNode = Direction.VALUES[face].getOpposite();
		if (SPKContracts.RECEIVER.at(level,neighborPos,target.getBlockState(neighborPos),toNode) == null)
			return Long.MIN_VALUE + 3;
		if (cache != null) cache.attachments[face] = new Face(level,neighborPos,toNode);
		return Long.MIN_VALUE + 2;
	}

	/**
	 * Per-network scratch space for one settlement. receivers is the only tier, and cursor is a
	 * one-element array so serve can update it in place.
	 */
	private static final class State {
		final Distribution.Bucket<SPKReceiver> receivers = new Distribution.Bucket<>();
		final Distribution.Bucket<SPKReceiver>[] tiers;
		final Distribution.IdentitySet<SPKReceiver> seen = new Distribution.IdentitySet<>();
		final Distribution.Total supply = new Distribution.Total();
		final Distribution.Total delivered = new Distribution.Total();
		final Distribution.Settlement settlement = new Distribution.Settlement();
		final int[] cursor = new int[1];
		boolean busy;
		State() { this.tiers = new Distribution.Bucket[]{this.receivers}; }
	}

	/**
	 * Holds a cached receiver lookup for one face. Its find is re-run on each settlement.
	 */
	private static final class Face {
		final BlockLookupCache<SPKReceiver> receiver;
		Face(ServerLevel level,BlockPos pos,Direction facing) {
			this.receiver = SPKContracts.RECEIVER.cacheAt(level,pos,facing);
		}
	}
}
