/*
 * Static helpers that tie charged ducts to the per-level charged graph from AmatGraph. create
 * registers a cell when a duct is placed and destroy removes it, while data, destroy and debug
 * only read a graph that is already loaded, so they return null or do nothing when it is absent.
 * contact decides whether a neighbour joins by comparing fluids: on the client it uses tint data,
 * and on the server it uses the graph's pipe data. type flood-fills a new fluid across linked
 * ducts, and debug and overlay build the text for the analysis tool and the look overlay.
 */
package com.cytavo.blockentity.network;

import com.hbm.api.fluidmk2.FluidNetwork;
import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.blocks.network.FluidDuctBlock;
import com.hbm.interfaces.LookOverlay;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NetCensus;
import com.hbm.uninos.graph.NodeNetwork;
import com.hbm.uninos.graph.PhysicalGraph;
import com.hbm.util.ChunkUtil;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

public final class AmatDuctOperations {
	private AmatDuctOperations() { }
	public static void create(ServerLevel level,BlockPos pos) {
		LevelNodeGraph<PipeData> graph = AmatGraph.get(level);
		// The containsCell check means a repeated create at the same position adds no second node.
		if(!graph.containsCell(pos.asLong()))graph.addNode(pos.asLong(),PipeData.UNSET,63); // connects on all six sides
	}
	public static void destroy(ServerLevel level,BlockPos pos) {
		LevelNodeGraph<PipeData> graph = AmatGraph.TYPE.loaded(level);
		if (graph!=null)graph.removeNode(pos.asLong());
	}
	public static @Nullable PipeData data(ServerLevel level,BlockPos pos) {
		LevelNodeGraph<PipeData> graph = AmatGraph.TYPE.loaded(level);
		return graph==null?null:graph.dataAt(pos.asLong());
	}
	public static boolean contact(Level level,BlockPos pos,Direction side,Fluid fluid) {
		// The neighbour's state is null when its chunk is unloaded, and then only the fluid
		// comparison decides.
		BlockState state = ChunkUtil.blockStateIfLoaded(level,pos.relative(side));
		if (state!=null && state.getBlock() instanceof FluidDuctBlock && !AmatGraph.isCharged(state.getBlock())) return false; // these aren't magnetic
		if (level.isClientSide()) return FluidPipeTintData.fluidAtIfKnown(level,pos)==fluid;
		PipeData data = data((ServerLevel)level,pos);
		return data!=null && data.fluid()==fluid;
	}
	public static boolean type(ServerLevel level,BlockPos pos,Fluid fluid,boolean run) { // sets the fluid of connected ducts sharing the original fluid
		try (PhysicalGraph.Batch ignored=PhysicalGraph.begin(level)){
			BlockEntity entity = ChunkUtil.blockEntityIfLoaded(level,pos);
			if (!(entity instanceof AmatDuctBlockEntity)) return false;
			// In the non-run mode, only the clicked duct is changed and nothing spreads.
			if (!run) return ((AmatDuctBlockEntity)entity).fluid(fluid);
			Fluid originFluid = ((AmatDuctBlockEntity)entity).fluid();
			// Neighbours are marked visited when they are queued, so each position is examined at
			// most once even if several ducts border it.
			LongOpenHashSet visited = new LongOpenHashSet();
			LongArrayList queue = new LongArrayList();
			queue.add(pos.asLong());
			visited.add(pos.asLong());
			boolean success = false;
			// Each pass handles one ring of distance: pass 0 is the origin and pass 1 its
			// neighbours. Because the bound is inclusive, there are 65 passes, so ducts up to 64
			// steps away can change.
			for (int iter = 0; iter<=64 && !queue.isEmpty(); iter++) {
				LongArrayList next = new LongArrayList();
				for (long here : queue) {
					var getEntity = ChunkUtil.blockEntityIfLoaded(level,BlockPos.of(here));
					// Unloaded positions, non-ducts and ducts holding a different fluid are
					// neither changed nor expanded, so the fill stops at them.
					if (getEntity instanceof AmatDuctBlockEntity dick) {
						if (dick.fluid()==originFluid) {
							// The result is true if any duct accepted the change.
							success |= dick.fluid(fluid);
							for (Direction side : Direction.VALUES) {
								long key = BlockPos.of(here).relative(side).asLong();
								if (visited.add(key)) next.add(key);
							}
						}
					}
				}
				queue = next;
			}
			return success;
		}
	}
	public static @Nullable List<Component> debug(Level level,BlockPos pos) {
		// The result is null on the client or when the position has no network in a loaded graph.
		if (!(level instanceof ServerLevel)) return null;
		LevelNodeGraph<PipeData> graph = AmatGraph.TYPE.loaded((ServerLevel)level);
		NodeNetwork<PipeData> net = graph==null?null:graph.networkAt(pos.asLong());
		if(net==null)return null;
		NetCensus census = FluidNetwork.census((ServerLevel)level,graph,net);
		return List.of(
			Component.translatable("desc.analysisTool.links",census.links()),
			Component.translatable("desc.analysisTool.subscribers",census.receivers()),
			Component.translatable("desc.analysisTool.providers",census.providers()),
			Component.translatable("desc.analysisTool.transfer",census.transfer())
		);
	}
	public static void overlay(Level level,BlockPos pos,LookOverlay info) {
		AmatDuctBlockEntity entity = (AmatDuctBlockEntity)level.getBlockEntity(pos);
		// A charger shows its own stored power, and any other duct shows its network's power.
		info.row(Component.translatable("tile.amat_duct.power",
			Component.translatable("gui.cytavo.amat.energy",
				entity instanceof AmatChargerBlockEntity
					?((AmatChargerBlockEntity)entity).getPower()
					:entity.networkPower()
			)));
		// Only non-charger ducts show the per-round drain, drawn in orange.
		if (!(entity instanceof AmatChargerBlockEntity))
			info.row(Component.translatable("gui.cytavo.amat.drain",AmatGraph.CONSUMPTION),0xFFAA00);
	}
}
