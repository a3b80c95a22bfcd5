// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidPipeGraph, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.uninos.graph.LevelNodeGraph;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/** The host's fluid pipe graph of a level. */
public final class FluidPipeGraph {
    public static final LevelNodeGraph.Kind<PipeData> KIND = kind();

    private FluidPipeGraph() {
    }

    private static LevelNodeGraph.Kind<PipeData> kind() {
        LevelNodeGraph.Kind<PipeData> kind = new LevelNodeGraph.Kind<>(LevelNodeGraph.KINDS.size(),
                new SavedDataType<>(Identifier.fromNamespaceAndPath("hbm", "fluid_pipes"),
                        () -> new LevelNodeGraph<>(FluidPipeGraphProvider.INSTANCE), LevelNodeGraph.codec(FluidPipeGraphProvider.INSTANCE), null));
        LevelNodeGraph.KINDS.add(kind);
        return kind;
    }

    /** The level's fluid pipe graph (the position is where it is asked from). */
    public static LevelNodeGraph<PipeData> graphAt(ServerLevel level, long pos) {
        return LevelNodeGraph.getOrCreate(level, KIND);
    }

    /** What the fluid pipe at the position carries, or null when there is none. */
    public static @Nullable PipeData dataAt(ServerLevel level, long pos) {
        LevelNodeGraph<PipeData> graph = KIND.loaded(level);
        return graph == null ? null : graph.dataAt(pos);
    }
}
