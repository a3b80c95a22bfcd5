/*
 * Keeps, per server level, one chunk ticket per packed chunk column together with a count of the
 * queries that hold it, plus the set of wind obstruction queries still running there. The first
 * acquire of a column adds the ticket and keeps its load future, each later acquire only raises
 * the count, and release removes the ticket once the count returns to zero. check and release
 * expect the column to have been acquired on that level and not yet fully released. Running
 * queries are polled from the post-tick callback installed by register.
 */
package com.cytavo.blockentity.machine;

import com.hbm.platform.ServerEvents;
import com.hbm.registration.Registrar;
import com.hbm.registration.RegistryHandle;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

/**
 * Reference-counted chunk tickets for wind obstruction scans: one ticket per chunk column per level,
 * shared by all queries that need it.
 */
public final class WindChunkClaims {
    private static final RegistryHandle<TicketType> TYPE = Registrar.registerTicketType("cytavo:wind_scan", () -> new TicketType(0L, 10));
    private final Long2ObjectOpenHashMap<Claim> claims = new Long2ObjectOpenHashMap<>();

    /// Queries of this level still in progress; polled every server tick.
    final ReferenceOpenHashSet<WindObstructionQuery> active = new ReferenceOpenHashSet<>();

    /**
     * Instances are only created lazily by of, once per level.
     */
    private WindChunkClaims(){}

    public static void register() {
        Consumer<MinecraftServer> callback = server -> {
            // Queries are not polled while the tick rate manager reports that ticking is not
            // running normally.
            if (server.tickRateManager().runsNormally()) WindObstructionQuery.tick(server);
        };
        ServerEvents.TICK_POST.add(callback);
    }

    /**
     * Creates the level's instance on first use and stores it on the level, so later calls return
     * the same claims and active set.
     */
    static WindChunkClaims of(ServerLevel level) {
        var c = level.cytavo$windClaims();
        if (c == null) level.cytavo$windClaims(c = new WindChunkClaims());
        return c;
    }

    /**
     * owners starts at 1 because the claim is created by the acquire call that first needs the
     * column.
     */
    private static final class Claim {
        final CompletableFuture<?> loading;
        int owners = 1;
        Claim(CompletableFuture<?> loading) { this.loading = loading; }
        /// Throws if the chunk load has finished without success.
        void check() {
            // A load still in progress is not an error; the call returns quietly and the caller
            // keeps waiting.
            if (!loading.isDone()) return;
            ChunkResult<?> r = (ChunkResult<?>) loading.join();
            if (!r.isSuccess()) throw new IllegalStateException("Wind scan chunk load failed: " + r.getError());
        }
    }

    static void acquire(ServerLevel level, long column) {
        var claims = of(level).claims;
        var c = claims.get(column);
        if (c == null) {
            var loading = level.getChunkSource().addTicketAndLoadWithRadius(TYPE.get(), ChunkPos.unpack(column), 0);
            claims.put(column, new Claim(loading));
        } else c.owners++;
    }

    static void check(ServerLevel level, long column) {
        level.cytavo$windClaims().claims.get(column).check();
    }

    static void release(ServerLevel level, long column) {
        var claims = level.cytavo$windClaims().claims;
        var c = claims.get(column);
        // With two queries holding a column, the first release lowers owners from 2 to 1 and
        // returns; only the second, reaching 0, drops the claim and its ticket.
        if (--c.owners != 0) return;
        claims.remove(column);
        level.getChunkSource().removeTicketWithRadius(TYPE.get(), ChunkPos.unpack(column), 0);
    }
}
