// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.EndpointRegistry, written from the addon's callers.
package com.hbm.uninos.graph;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/** Per level (ServerLevel.hbm$endpoints()): where graph endpoints (machines) can sit. */
public final class EndpointRegistry {
    private static final Map<ServerLevel, EndpointRegistry> LEVELS = new WeakHashMap<>();

    private EndpointRegistry() {
    }

    public static synchronized EndpointRegistry of(ServerLevel level) {
        return LEVELS.computeIfAbsent(level, ignored -> new EndpointRegistry());
    }

    /** Whether the position (in the loaded chunk) holds something that can be an endpoint. */
    public boolean endpointAt(LevelChunk chunk, BlockPos pos) {
        return chunk.getBlockState(pos).hasBlockEntity();
    }
}
