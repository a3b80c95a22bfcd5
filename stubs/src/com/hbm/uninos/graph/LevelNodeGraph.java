// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.LevelNodeGraph, written from the addon's callers.
package com.hbm.uninos.graph;

import com.cytavo.blockentity.network.AmatRoundAccess;
import com.hbm.platform.ServerEvents;
import com.hbm.util.ChunkUtil;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * A level's graph of one kind: nodes (cells with data and open faces) joined into networks where
 * open faces meet and the data are compatible, plus remote links. Saved with the level (machine
 * nodes are not saved: their machines add them again). Each server tick the provider ticks it.
 */
public final class LevelNodeGraph<D> extends SavedData implements AmatRoundAccess {
    /** The registered kinds; a kind's id is its index. */
    public static final List<Kind<?>> KINDS = new CopyOnWriteArrayList<>();

    /** A probe answer: the face has no endpoint. */
    public static final long NONE = Long.MIN_VALUE + 3;
    /** A probe answer: the face has an endpoint (cached in the node's faces). */
    public static final long ACTIVE = Long.MIN_VALUE + 2;

    private static volatile boolean ticking;

    /** A kind of graph, saved per level under its saved-data type. */
    public record Kind<D>(int id, SavedDataType<LevelNodeGraph<D>> type) {
        /** The level's graph of this kind if it exists. */
        public @Nullable LevelNodeGraph<D> loaded(ServerLevel level) {
            return level.getDataStorage().get(type);
        }
    }

    /** Looks at the face of a node (face 6: the node itself) and says what is there. */
    @FunctionalInterface
    public interface FaceProbe<D> {
        long present(ServerLevel level, LevelNodeGraph<D> graph, long block, LevelChunk chunk, @Nullable EdgeFaces cache, int face);
    }

    private final GraphProvider<D> provider;
    private final Long2ObjectOpenHashMap<GraphNode<D>> nodes = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<LongOpenHashSet> links = new Long2ObjectOpenHashMap<>();
    private final List<NodeNetwork<D>> networks = new ArrayList<>();

    public LevelNodeGraph(GraphProvider<D> provider) {
        this.provider = provider;
        startTicking();
    }

    public static <D> LevelNodeGraph<D> getOrCreate(ServerLevel level, Kind<D> kind) {
        return level.getDataStorage().computeIfAbsent(kind.type());
    }

    /** Every loaded graph of every level ticks once per server tick, after the levels. */
    private static synchronized void startTicking() {
        if (ticking) return;
        ticking = true;
        ServerEvents.TICK_POST.add(server -> {
            for (ServerLevel level : server.getAllLevels()) for (Kind<?> kind : KINDS) tick(level, kind);
        });
    }

    private static <D> void tick(ServerLevel level, Kind<D> kind) {
        LevelNodeGraph<D> graph = kind.loaded(level);
        if (graph != null) graph.provider.tick(level, graph);
    }

    /** The saved form: the data table, then per node its position, data index and open faces. */
    public static <D> Codec<LevelNodeGraph<D>> codec(GraphProvider<D> provider) {
        return RecordCodecBuilder.create(instance -> instance.group(
                provider.dataTableCodec().fieldOf("data").forGetter(LevelNodeGraph::table),
                Codec.LONG.listOf().fieldOf("nodes").forGetter(graph -> graph.saved(0)),
                Codec.LONG.listOf().fieldOf("kinds").forGetter(graph -> graph.saved(1))
        ).apply(instance, (table, positions, kinds) -> {
            LevelNodeGraph<D> graph = new LevelNodeGraph<>(provider);
            for (int i = 0; i < positions.size() && i < kinds.size(); i++) {
                long packed = kinds.get(i);
                graph.addNode(positions.get(i), table.get((int) (packed >>> 8)), (int) (packed & 63L));
            }
            return graph;
        }));
    }

    private List<D> table() {
        List<D> table = new ArrayList<>();
        for (GraphNode<D> node : nodes.values()) if (!node.machineOwned && !table.contains(node.data)) table.add(node.data);
        return table;
    }

    private List<Long> saved(int part) {
        List<D> table = table();
        List<Long> out = new ArrayList<>();
        for (GraphNode<D> node : nodes.values()) {
            if (node.machineOwned) continue;
            out.add(part == 0 ? node.posKey : (long) table.indexOf(node.data) << 8 | node.openMask);
        }
        return out;
    }

    // ----- positions -----

    public static long offset(long block, Direction side) {
        return BlockPos.of(block).relative(side).asLong();
    }

    /** The packed chunk position of a packed block position. */
    public static long chunkOf(long block) {
        return ChunkPos.pack(BlockPos.getX(block) >> 4, BlockPos.getZ(block) >> 4);
    }

    // ----- queries -----

    public boolean containsCell(long pos) {
        return nodes.containsKey(pos);
    }

    public @Nullable GraphNode<D> getNode(long pos) {
        return nodes.get(pos);
    }

    public @Nullable D dataAt(long pos) {
        GraphNode<D> node = nodes.get(pos);
        return node == null ? null : node.data;
    }

    public @Nullable NodeNetwork<D> networkAt(long pos) {
        GraphNode<D> node = nodes.get(pos);
        return node == null ? null : node.net;
    }

    public List<NodeNetwork<D>> networks() {
        return List.copyOf(networks);
    }

    public boolean isOpenAt(long pos, Direction side) {
        GraphNode<D> node = nodes.get(pos);
        return node != null && node.isOpen(side);
    }

    // ----- changes -----

    public GraphNode<D> addNode(long pos, D data, int openMask) {
        return put(new GraphNode<>(pos, data, openMask, false));
    }

    /** A node a machine adds for itself (not saved; the machine adds it again when it loads). */
    public GraphNode<D> addMachineNode(long pos, D data, int openMask, boolean machineOwned) {
        return put(new GraphNode<>(pos, data, openMask, machineOwned));
    }

    private GraphNode<D> put(GraphNode<D> node) {
        if (nodes.containsKey(node.posKey)) removeNode(node.posKey);
        nodes.put(node.posKey, node);
        NodeNetwork<D> keep = null;
        for (GraphNode<D> other : connected(node)) {
            NodeNetwork<D> net = other.net;
            if (net == null || net == keep) continue;
            if (keep == null) keep = net;
            else merge(keep, net);
        }
        if (keep == null) {
            keep = new NodeNetwork<>();
            networks.add(keep);
        }
        node.net = keep;
        keep.nodes.add(node);
        setDirty();
        return node;
    }

    private void merge(NodeNetwork<D> keep, NodeNetwork<D> drain) {
        for (GraphNode<D> moved : drain.nodes) {
            moved.net = keep;
            keep.nodes.add(moved);
        }
        keep.segments.addAll(drain.segments);
        drain.nodes.clear();
        networks.remove(drain);
        provider.onNetsMerged(keep, drain);
    }

    /** The nodes this one is joined to: through meeting open faces with compatible data, and remote links. */
    private List<GraphNode<D>> connected(GraphNode<D> node) {
        List<GraphNode<D>> out = new ArrayList<>(6);
        for (Direction side : Direction.values()) {
            GraphNode<D> other = nodes.get(offset(node.posKey, side));
            if (other != null && node.isOpen(side) && other.isOpen(side.getOpposite()) && provider.dataCompatible(node.data, other.data))
                out.add(other);
        }
        LongOpenHashSet remote = links.get(node.posKey);
        if (remote != null) for (long pos : remote) {
            GraphNode<D> other = nodes.get(pos);
            if (other != null && provider.dataCompatible(node.data, other.data)) out.add(other);
        }
        return out;
    }

    public void removeNode(long pos) {
        GraphNode<D> node = nodes.remove(pos);
        if (node == null) return;
        LongOpenHashSet remote = links.remove(pos);
        if (remote != null) for (long other : remote) {
            LongOpenHashSet back = links.get(other);
            if (back != null) back.remove(pos);
        }
        NodeNetwork<D> net = node.net;
        node.net = null;
        if (net != null) {
            net.nodes.remove(node);
            split(net);
        }
        setDirty();
    }

    /** Joins two nodes regardless of distance. */
    public void addRemoteLink(long a, long b) {
        links.computeIfAbsent(a, ignored -> new LongOpenHashSet()).add(b);
        links.computeIfAbsent(b, ignored -> new LongOpenHashSet()).add(a);
        GraphNode<D> na = nodes.get(a);
        GraphNode<D> nb = nodes.get(b);
        if (na != null && nb != null && na.net != nb.net && na.net != null && nb.net != null && provider.dataCompatible(na.data, nb.data))
            merge(na.net, nb.net);
    }

    /** Changes a node's open faces. */
    public void updateConnections(long pos, int openMask) {
        GraphNode<D> node = nodes.get(pos);
        if (node == null || node.openMask == openMask) return;
        D data = node.data;
        boolean machine = node.machineOwned;
        removeNode(pos);
        put(new GraphNode<>(pos, data, openMask, machine));
    }

    /** Re-forms the network's parts after a node left: the first part keeps the network. */
    private void split(NodeNetwork<D> net) {
        if (net.nodes.isEmpty()) {
            networks.remove(net);
            return;
        }
        List<GraphNode<D>> remaining = new ArrayList<>(net.nodes);
        net.nodes.clear();
        LongOpenHashSet seen = new LongOpenHashSet();
        boolean first = true;
        for (GraphNode<D> start : remaining) {
            if (!seen.add(start.posKey)) continue;
            NodeNetwork<D> part = first ? net : new NodeNetwork<>();
            if (!first) networks.add(part);
            first = false;
            LongArrayFIFOQueue open = new LongArrayFIFOQueue();
            open.enqueue(start.posKey);
            while (!open.isEmpty()) {
                GraphNode<D> at = nodes.get(open.dequeueLong());
                if (at == null) continue;
                at.net = part;
                part.nodes.add(at);
                for (GraphNode<D> next : connected(at)) if (seen.add(next.posKey)) open.enqueue(next.posKey);
            }
        }
    }

    // ----- endpoint probing -----

    /** Probes the faces of the network's nodes not probed yet; returns the nodes. */
    public Iterable<GraphNode<D>> drainProbes(NodeNetwork<D> network, ServerLevel level, FaceProbe<D> probe) {
        for (GraphNode<D> node : network.nodes) {
            LevelChunk chunk = ChunkUtil.liveChunkNow(level, chunkOf(node.posKey));
            if (chunk == null) continue;
            EdgeFaces faces = node.ef;
            for (int face = 0; face < 6; face++) {
                int bit = 1 << face;
                if ((node.openMask & bit) == 0 || (faces.probedMask & bit) != 0) continue;
                long answer = probe.present(level, this, node.posKey, chunk, faces, face);
                if (answer == ACTIVE) {
                    faces.probedMask |= bit;
                    faces.activeMask |= bit;
                } else if (answer == NONE) {
                    faces.probedMask |= bit;
                    faces.activeMask &= ~bit;
                    faces.attachments[face] = null;
                }
            }
        }
        return network.nodes;
    }

    /** The face's endpoint went away: it is probed again next time. */
    public void markFaceStale(NodeNetwork<D> network, GraphNode<D> node, EdgeFaces faces, int face) {
        int bit = 1 << face;
        faces.probedMask &= ~bit;
        faces.activeMask &= ~bit;
        faces.attachments[face] = null;
    }

    /** Something changed at the position: the faces of every graph's nodes touching it are probed again. */
    public static void invalidateEndpointsAt(ServerLevel level, BlockPos pos) {
        for (Kind<?> kind : KINDS) invalidate(level, kind, pos);
    }

    private static <D> void invalidate(ServerLevel level, Kind<D> kind, BlockPos pos) {
        LevelNodeGraph<D> graph = kind.loaded(level);
        if (graph == null) return;
        for (Direction side : Direction.values()) {
            GraphNode<D> node = graph.nodes.get(pos.relative(side).asLong());
            if (node != null && node.net != null) graph.markFaceStale(node.net, node, node.ef, side.getOpposite().ordinal());
        }
    }

    // ----- AmatRoundAccess: supplied by the addon's mixin; plain bodies -----

    public long cytavo$chargedRound() {
        return 0L;
    }

    public void cytavo$chargedRound(long round) {
    }

    public boolean cytavo$chargedRoundActive() {
        return false;
    }

    public void cytavo$chargedRoundActive(boolean active) {
    }
}
