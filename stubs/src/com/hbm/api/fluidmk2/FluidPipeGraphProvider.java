// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidPipeGraphProvider, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.uninos.graph.GraphProvider;
import com.hbm.uninos.graph.LevelNodeGraph;

import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.server.level.ServerLevel;

/** The fluid pipe graphs: nodes of the same fluid join, and each tick the networks move fluid. */
public final class FluidPipeGraphProvider implements GraphProvider<PipeData> {
    public static final FluidPipeGraphProvider INSTANCE = new FluidPipeGraphProvider();

    private FluidPipeGraphProvider() {
    }

    public boolean dataCompatible(PipeData left, PipeData right) {
        return left.equals(right);
    }

    public Codec<List<PipeData>> dataTableCodec() {
        return PipeData.CODEC.listOf();
    }

    public void tick(ServerLevel level, LevelNodeGraph<PipeData> graph) {
        FluidNetwork.tick(level, graph);
    }
}
