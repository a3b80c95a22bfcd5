// Stand-in for the host mod (com.hbm): com.hbm.packet.PacketWire, written from the addon's callers.
package com.hbm.packet;

import com.hbm.handler.threading.TargetPoint;
import com.hbm.platform.Network;
import com.hbm.platform.ServerEvents;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * In-process network. A sent payload is recorded in {@link #sent()}; when the receiving side has a
 * registration for its type (Network.clientbound / serverbound), it is encoded with that codec into a
 * buffer, decoded again and handed to the handler with a {@link PayloadHandlerContext} for the receiving
 * player (a clientbound one only when a client runs in this process, on its next tick; none runs on a dedicated server). A player "tracks" a position when it is in the same level within {@link #TRACKING_CHUNKS} chunks.
 */
public final class PacketWire {
    /** Chunk radius within which a player tracks a position (the default view distance). */
    public static final int TRACKING_CHUNKS = 10;
    private static final List<Sent> SENT = new CopyOnWriteArrayList<>();
    /** The player the in-process client speaks for; sendToServer hands its payloads over as this player. */
    public static ServerPlayer clientPlayer;

    private PacketWire() {
    }

    /** One delivery: a serverbound payload has the sending player (or null), a clientbound one its receiver. */
    public record Sent(boolean clientbound, CustomPacketPayload payload, ServerPlayer player) {
    }

    /** Every payload sent so far, in order (one entry per receiving player). */
    public static List<Sent> sent() {
        return SENT;
    }

    public static void sendTo(CustomPacketPayload payload, ServerPlayer player) {
        SENT.add(new Sent(true, payload, player));
        deliver(Network.clientbound, payload, player, player.level().registryAccess());
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer player = clientPlayer;
        SENT.add(new Sent(false, payload, player));
        deliver(Network.serverbound, payload, player, player == null ? null : player.level().registryAccess());
    }

    public static void sendToAllAround(CustomPacketPayload payload, TargetPoint point) {
        for (ServerPlayer player : around(point)) sendTo(payload, player);
    }

    /** To the players tracking the point and within its range. */
    public static void sendToAllTracking(CustomPacketPayload payload, TargetPoint point) {
        BlockPos pos = BlockPos.containing(point.x(), point.y(), point.z());
        for (ServerPlayer player : around(point))
            if (tracks(player, point.level(), pos)) sendTo(payload, player);
    }

    /** To the players tracking the entity, not the entity itself. */
    public static void sendToAllTracking(CustomPacketPayload payload, Entity entity) {
        for (ServerPlayer player : players(entity.level()))
            if (player != entity && tracks(player, entity.level(), entity.blockPosition())) sendTo(payload, player);
    }

    public static void sendToDimension(CustomPacketPayload payload, ServerLevel level) {
        for (ServerPlayer player : players(level)) sendTo(payload, player);
    }

    /** To every player of the running server (see ServerEvents.server()). */
    public static void sendToAll(CustomPacketPayload payload) {
        MinecraftServer server = ServerEvents.server();
        if (server == null) return;
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) sendTo(payload, player);
    }

    public static boolean hasPlayersTracking(ServerLevel level, BlockPos pos) {
        for (ServerPlayer player : players(level))
            if (tracks(player, level, pos)) return true;
        return false;
    }

    /**
     * Sends the sync-unit snapshot of the block entity at pos to every tracking player: a delta when the
     * player holds the snapshot's previous revision, else a full frame.
     */
    public static void sendSyncTracking(SyncUnitState.Snapshot snapshot, ServerLevel level, BlockPos pos, int blockEntityType) {
        for (ServerPlayer player : players(level))
            if (tracks(player, level, pos)) sendFrame(snapshot, level, pos, blockEntityType, player);
    }

    /** Sends the player a delta from the revision it holds (else a full frame) and records the new one as held. */
    static void sendFrame(SyncUnitState.Snapshot snapshot, ServerLevel level, BlockPos pos, int blockEntityType, ServerPlayer player) {
        long base = snapshot.base(ChunkTrackerIndex.held(player, level, pos));
        sendTo(snapshot.retainFrame(pos.asLong(), blockEntityType, base, snapshot.selectedUnits(base)), player);
        ChunkTrackerIndex.hold(player, level, pos, snapshot.revision());
    }

    /** Forgets what every player holds of the block entity at pos, so the next send is a full frame. */
    public static void dropSyncPosition(ServerLevel level, BlockPos pos, Object blockEntity) {
        ChunkTrackerIndex.drop(level, pos);
    }

    static boolean tracks(Player player, Level level, BlockPos pos) {
        if (player.level() != level) return false;
        int dx = Math.abs((player.getBlockX() >> 4) - (pos.getX() >> 4));
        int dz = Math.abs((player.getBlockZ() >> 4) - (pos.getZ() >> 4));
        return Math.max(dx, dz) <= TRACKING_CHUNKS;
    }

    static List<ServerPlayer> players(Level level) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Player player : level.players())
            if (player instanceof ServerPlayer serverPlayer) players.add(serverPlayer);
        return players;
    }

    private static List<ServerPlayer> around(TargetPoint point) {
        List<ServerPlayer> players = new ArrayList<>();
        double range = point.range() * point.range();
        for (ServerPlayer player : players(point.level()))
            if (player.distanceToSqr(point.x(), point.y(), point.z()) <= range) players.add(player);
        return players;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(List<Network.Registration<?>> registrations,
                                                                CustomPacketPayload payload, Player player,
                                                                RegistryAccess registries) {
        for (Network.Registration<?> registration : registrations) {
            if (!registration.type().id().equals(payload.type().id())) continue;
            Network.Registration<T> typed = (Network.Registration<T>) registration;
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
            try {
                typed.codec().encode(buf, (T) payload);
                T received = typed.codec().decode(buf);
                if (buf.isReadable())
                    throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + payload.type().id());
                // A clientbound payload reaches its handler only where a client runs in this process, on
                // the client's thread: its next tick.
                PayloadHandlerContext context = new PayloadHandlerContext(player);
                if (registrations != Network.clientbound)
                    typed.handler().accept(received, context);
                else if (net.minecraft.client.Minecraft.getInstance() != null)
                    net.minecraft.client.Minecraft.getInstance().execute(() -> typed.handler().accept(received, context));
            } finally {
                buf.release();
            }
            return;
        }
    }
}
