// Stand-in for the host mod (com.hbm): com.hbm.platform.ServerEvents, written from the addon's callers.
package com.hbm.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Loader-neutral server events: listener lists that the loader side fires in order (e.g.
 * {@code ServerEvents.TICK_POST.forEach(l -> l.accept(server))} at the end of each server tick).
 */
public final class ServerEvents {
    public static final List<Consumer<MinecraftServer>> TICK_PRE = new CopyOnWriteArrayList<>();
    public static final List<Consumer<MinecraftServer>> TICK_POST = new CopyOnWriteArrayList<>();
    public static final List<Consumer<MinecraftServer>> STOPPING = new CopyOnWriteArrayList<>();
    /** The server's data packs have loaded (fired as the server starts, before its levels are made). */
    public static final List<Consumer<MinecraftServer>> DATA_LOADED = new CopyOnWriteArrayList<>();
    public static final List<Consumer<ServerPlayer>> JOIN = new CopyOnWriteArrayList<>();
    public static final List<Consumer<ServerPlayer>> RESPAWN = new CopyOnWriteArrayList<>();
    public static final List<Consumer<ServerPlayer>> DISCONNECT = new CopyOnWriteArrayList<>();
    public static final List<PlayerLevelChange> LEVEL_CHANGE = new CopyOnWriteArrayList<>();
    public static final List<BiConsumer<ServerLevel, LevelChunk>> CHUNK_LOAD = new CopyOnWriteArrayList<>();

    private static MinecraftServer server;

    static {
        TICK_PRE.add(running -> server = running);
        JOIN.add(player -> server = player.level().getServer());
        STOPPING.add(stopping -> server = null);
    }

    private ServerEvents() {
    }

    /** The running server as seen by the last tick or join; null when none runs. */
    public static MinecraftServer server() {
        return server;
    }
}
