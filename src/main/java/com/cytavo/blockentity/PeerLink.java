/*
 * Holds at most one peer block entity and watches it through the level's transition watch, so the
 * reference is cleared when that peer goes away. set moves the watch from the old peer to the new
 * one, and gone clears the field and drops the watch.
 */
package com.cytavo.blockentity;

import com.hbm.blockentity.TransitionWatch;
import com.hbm.interfaces.injected.TransitionHost;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

public final class PeerLink<T extends BlockEntity> implements TransitionWatch.Watcher {
	private @Nullable T peer;

	public @Nullable T get() {
		return this.peer;
	}

	public void set(@Nullable T next) {
		T held = this.peer;
		// Setting the same peer, or null over null, returns without re-registering the watch.
		if (held == next)
			return;
		this.peer = next;
		if (held != null)
			transitions(held).unwatch(held.getBlockPos().asLong(), this);
		if (next != null)
			transitions(next).watch(next.getBlockPos().asLong(), this);
	}

	@Override
	public void gone(BlockEntity be, boolean expired) {
		this.peer = null;
		transitions(be).unwatch(be.getBlockPos().asLong(), this);
	}

	private static TransitionWatch transitions(BlockEntity peer) {
		return ((TransitionHost)peer.getLevel()).hbm$transitions();
	}
}
