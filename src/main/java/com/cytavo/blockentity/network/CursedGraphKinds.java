/*
 * Builds a graph kind for a provider, saved under the cytavo namespace, and appends it to the
 * shared LevelNodeGraph.KINDS list.
 */
package com.cytavo.blockentity.network;

import com.hbm.uninos.graph.GraphProvider;
import com.hbm.uninos.graph.LevelNodeGraph;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class CursedGraphKinds {
	private CursedGraphKinds() { }
	public static <D> LevelNodeGraph.Kind<D> kind(GraphProvider<D> provider,String path) {
		List<LevelNodeGraph.Kind<?>> kinds = LevelNodeGraph.KINDS;
		// The id is the list size before the append, so it equals the kind's position in KINDS.
		// The graph starts empty from the provider and is encoded with the provider's codec.
		LevelNodeGraph.Kind<D> kind = new LevelNodeGraph.Kind<>(kinds.size(),
			new SavedDataType(Identifier.fromNamespaceAndPath("cytavo",path),
				() -> new LevelNodeGraph<>(provider),LevelNodeGraph.codec(provider),null));
		kinds.add(kind);
		return kind;
	}
}
