// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.NodeNetwork, written from the addon's callers.
package com.hbm.uninos.graph;

import com.cytavo.blockentity.network.AmatPaymentAccess;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * A connected set of nodes with compatible data. Users may keep their own state on it
 * ({@link #attachment}, {@link #distributor}); {@link #tracker} is what moved through it last tick.
 */
public final class NodeNetwork<D> implements AmatPaymentAccess {
    public final List<GraphNode<D>> nodes = new ArrayList<>();
    public final List<GraphSegment<D>> segments = new ArrayList<>();
    public @Nullable Object attachment;
    public @Nullable Object distributor;
    public long tracker;

    // ----- AmatPaymentAccess: supplied by the addon's mixin; plain bodies -----

    public long cytavo$paidRound() {
        return 0L;
    }

    public void cytavo$paidRound(long round) {
    }
}
