package com.cytavo.blockentity.network;

import com.hbm.uninos.graph.GraphProvider;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NodeNetwork;
import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluid;

/**
 * Graph kind for FF pipes: each node carries its pipe's fluid, and network
 * ticking and merging are handed to {@link FFNetwork}.
 */
public final class FFGraph {
	/**
	 * Created once when the class loads, under the name "ff_graph".
	 */
	public static final LevelNodeGraph.Kind<Fluid> TYPE = CursedGraphKinds.kind(new Provider(),"ff_graph");
	private static final class Provider implements GraphProvider<Fluid> {
		/**
		 * Only identical fluids count as compatible, so pipes carrying different fluids stay in
		 * separate networks.
		 */
		@Override public boolean dataCompatible(Fluid first,Fluid second){ return first == second; }
		/**
		 * Node data is saved as a list of fluid registry names.
		 */
		@Override public Codec<List<Fluid>> dataTableCodec(){ return BuiltInRegistries.FLUID.byNameCodec().listOf(); }
		@Override public void tick(net.minecraft.server.level.ServerLevel level,LevelNodeGraph<Fluid> graph){ FFNetwork.tick(level,graph); }
		@Override public void onNetsMerged(NodeNetwork<Fluid> keep,NodeNetwork<Fluid> drain){ FFNetwork.merge(keep,drain); }
	}
	private FFGraph(){}

	/** No-op; calling it loads the class and so creates {@link #TYPE}. */
	public static void register(){}

	/**
	 * Creates the level's FF graph if it does not exist yet.
	 */
	public static LevelNodeGraph<Fluid> get(net.minecraft.server.level.ServerLevel level){
		return LevelNodeGraph.getOrCreate(level,TYPE);
	}
}
