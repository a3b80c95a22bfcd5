/*
 * Defines the per-level SPK node graph kind. Its node data is Unit, so the graph holds topology
 * only. get returns the level's graph, creating it if absent. The provider serializes a data table
 * as a list of Unit.
 */
package com.cytavo.blockentity.network;

import com.hbm.uninos.graph.GraphProvider;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.mojang.datafixers.util.Unit;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

/** Storage-free endpoint topology for SPK settlement. */
public final class SPKGraph {
	public static final LevelNodeGraph.Kind<Unit> TYPE =
			CursedGraphKinds.kind(new Provider(),"spk_graph");

	private SPKGraph() {}
	public static void register() {}

	public static LevelNodeGraph<Unit> get(ServerLevel level) {
		return LevelNodeGraph.getOrCreate(level,TYPE);
	}

	private static final class Provider implements GraphProvider<Unit> {
		@Override
		public boolean dataCompatible(Unit left,Unit right) {
			// Any two data values count as compatible exactly while the runtime flag is on.
			return DfcRuntimeData.enabled();
		}

		public Codec<List<Unit>> dataTableCodec() {
			return MapCodec.unit(Unit.INSTANCE).codec().listOf();
		}
	}
}
