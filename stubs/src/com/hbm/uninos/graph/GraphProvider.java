// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.GraphProvider, written from the addon's callers.
package com.hbm.uninos.graph;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

/** What a kind of node graph carries per node, and what it does each tick. */
public interface GraphProvider<D> {
    /** Whether two nodes with these data join into one network. */
    boolean dataCompatible(D left, D right);

    /** The codec of the saved data table. */
    Codec<List<D>> dataTableCodec();

    /** The graph's work each server tick. */
    default void tick(ServerLevel level, LevelNodeGraph<D> graph) {
    }

    /** Two networks became one: {@code drain} goes into {@code keep}. */
    default void onNetsMerged(NodeNetwork<D> keep, NodeNetwork<D> drain) {
    }
}
