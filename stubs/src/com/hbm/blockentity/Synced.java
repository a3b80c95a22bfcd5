// Stand-in for the host mod (com.hbm): com.hbm.blockentity.Synced, written from the addon's callers.
package com.hbm.blockentity;

import com.hbm.packet.SyncSource;
import com.hbm.util.ChunkUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A block entity whose state reaches the tracking clients as sync units. The host gives each
 * implementor a sync runtime; these defaults are the plain part of it (the addon's own
 * implementors write theirs, {@link MachineBlockEntity} keeps the bookkeeping).
 * Policy bits: 1 = units dirty, 2 = update tag dirty, 4 = event.
 */
public interface Synced extends SyncSource {
    default void syncChanged(int policies) {
    }

    default void syncUnitsChanged(int policies, long units) {
    }

    default void markSyncEvent() {
        syncChanged(7);
    }

    default void bindSync(SyncSource owner, int policies) {
        throw new IllegalStateException("A block entity cannot be another snapshot's child");
    }

    default void unbindSync(SyncSource owner) {
        throw new IllegalStateException("A block entity cannot be another snapshot's child");
    }

    default boolean syncBound() {
        return false;
    }

    /** Binds a bound field's new value under this block entity, marking the units when it changes. */
    default void bindSyncValue(Object value, int policies, long units) {
        com.hbm.packet.SyncBindings.bind(this, value, policies, units);
    }

    default void networkPackNT(int range) {
    }

    default void networkPackNTTracking() {
    }

    default void syncToTracking() {
    }

    /** Sends the full current state to one player (here: to every tracker, that player among them). */
    default void syncTo(ServerPlayer player) {
        syncToTracking();
    }

    default void markChanged() {
        if (this instanceof BlockEntity be) ChunkUtil.markUnsaved(be);
    }

    default void releaseSync() {
    }

    default void syncWatching(boolean watching) {
    }

    /** Applies a received unit frame; false when it can't be applied. */
    default boolean applyUnitSync(long revision, long base, ByteBuf body) {
        return false;
    }
}
