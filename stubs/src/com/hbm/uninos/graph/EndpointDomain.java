// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.EndpointDomain, written from the addon's callers.
package com.hbm.uninos.graph;

import com.hbm.blocks.multiblock.MultiblockCoreBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jspecify.annotations.Nullable;

/** The endpoints of a node graph: finding them at the network's faces and gathering them for a round. */
public final class EndpointDomain {
    /** The domain the endpoint graphs share (its methods are instance methods, as the addon's mixin hooks them). */
    public static final EndpointDomain INSTANCE = new EndpointDomain();

    private EndpointDomain() {
    }

    /** Collects a round's endpoints. */
    public interface Gatherer<P, R, F> {
        /** The provider at the position facing the network, or null. */
        @Nullable Object providerAt(ServerLevel level, BlockPos pos, Direction side);

        /** The receiver at the position facing the network, or null. */
        @Nullable Object receiverAt(ServerLevel level, BlockPos pos, Direction side);

        void provider(Object provider);

        void receiver(Object receiver);
    }

    /**
     * The face probe of endpoint graphs: a face whose neighbour is no cell of the graph and holds
     * something that can be an endpoint is active (its {@link GatherFace} cached); an unloaded
     * neighbour chunk is pending.
     */
    public long present(ServerLevel level, LevelNodeGraph<?> graph, long selfPos, LevelChunk chunk, @Nullable EdgeFaces edge, int dir) {
        if (dir < 0 || dir >= 6) return LevelNodeGraph.NONE;
        Direction side = Direction.values()[dir];
        long neighbour = LevelNodeGraph.offset(selfPos, side);
        if (graph.containsCell(neighbour)) return LevelNodeGraph.NONE;
        BlockPos neighbourPos = BlockPos.of(neighbour);
        LevelChunk neighbourChunk = MultiblockCoreBlock.readableChunk(level, neighbourPos.getX(), neighbourPos.getZ(), chunk);
        if (neighbourChunk == null) return LevelNodeGraph.chunkOf(neighbour);
        EndpointRegistry endpoints = level.hbm$endpoints();
        if (!endpoints.endpointAt(neighbourChunk, neighbourPos)) return LevelNodeGraph.NONE;
        if (edge != null) edge.attachments[dir] = new GatherFace<>(neighbour, side.getOpposite());
        return LevelNodeGraph.ACTIVE;
    }

    /** Hands the endpoints at the faces to the gatherer: providers, then receivers. */
    public void gather(ServerLevel level, LevelNodeGraph<?> graph, NodeNetwork<?> net, Iterable<?> faces, Gatherer<?, ?, ?> gatherer) {
        for (Object entry : faces) {
            GatherFace<?, ?, ?> face = (GatherFace<?, ?, ?>) entry;
            BlockPos at = BlockPos.of(face.posKey);
            Object provider = gatherer.providerAt(level, at, face.side);
            if (provider != null) gatherer.provider(provider);
            Object receiver = gatherer.receiverAt(level, at, face.side);
            if (receiver != null) gatherer.receiver(receiver);
        }
    }
}
