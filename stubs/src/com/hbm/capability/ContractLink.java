// Stand-in for the host mod (com.hbm): com.hbm.capability.ContractLink, written from the addon's callers.
package com.hbm.capability;

import com.hbm.blockentity.TransitionWatch;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A remembered link to what a position offers (resolved once, then kept while it is there). The
 * position is saved; the resolved target is dropped when its block entity goes away.
 */
public final class ContractLink<T> {
    /** Finds what a position offers. */
    @FunctionalInterface
    public interface Resolver<T> {
        @Nullable T at(Level level, BlockPos pos);
    }

    private final Resolver<T> resolver;
    private @Nullable BlockPos pos;
    private @Nullable T target;
    private @Nullable ServerLevel watched;
    private final TransitionWatch.Watcher watcher = (be, unload) -> target = null;

    public ContractLink(Resolver<T> resolver) {
        this.resolver = resolver;
    }

    /** The target at the position: the kept one if it is still there, else resolved anew. */
    public @Nullable T get(Level level, BlockPos pos) {
        if (target != null && pos.equals(this.pos) && (!(target instanceof BlockEntity be) || !be.isRemoved())) return target;
        refresh(level, pos);
        return target;
    }

    /** Resolves the position again; true when the link changed. */
    public boolean refresh(Level level, BlockPos pos) {
        T found = resolver.at(level, pos);
        boolean changed = found != target || !pos.equals(this.pos);
        unwatch();
        this.pos = pos.immutable();
        this.target = found;
        if (found instanceof BlockEntity be && level instanceof ServerLevel server) {
            watched = server;
            TransitionWatch.of(server).watch(be.getBlockPos().asLong(), watcher);
        }
        return changed;
    }

    /** Drops the link. */
    public void release() {
        unwatch();
        target = null;
        pos = null;
    }

    private void unwatch() {
        if (watched != null && target instanceof BlockEntity be) TransitionWatch.of(watched).unwatch(be.getBlockPos().asLong(), watcher);
        watched = null;
    }

    public void save(ValueOutput output, String key) {
        if (pos != null) output.putLong(key, pos.asLong());
    }

    public void load(ValueInput input, String key) {
        release();
        long packed = input.getLongOr(key, Long.MIN_VALUE);
        if (packed != Long.MIN_VALUE) pos = BlockPos.of(packed);
    }
}
