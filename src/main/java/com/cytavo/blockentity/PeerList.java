/*
 * Ordered list of distinct peer block entities, each watched through the server level's transition
 * watch, so a peer that goes away is dropped. add registers a watch, and take, clear and gone each
 * unregister it.
 */
package com.cytavo.blockentity;

import com.hbm.blockentity.TransitionWatch;

import java.util.ArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class PeerList<T extends BlockEntity> implements TransitionWatch.Watcher {
	private final ArrayList<T> peers = new ArrayList<>(4);

	public int size() {
		return this.peers.size();
	}

	public boolean isEmpty() {
		return this.peers.isEmpty();
	}

	public T get(int index) {
		return this.peers.get(index);
	}

	public void add(T peer) {
		// Duplicates are ignored, so each peer is in the list once and watched once.
		if (this.peers.contains(peer))
			return;
		this.peers.add(peer);
		transitions(peer).watch(peer.getBlockPos().asLong(), this);
	}

	public T take() {
		// On an empty list, removeFirst throws NoSuchElementException, so callers check isEmpty
		// first.
		T peer = this.peers.removeFirst();
		transitions(peer).unwatch(peer.getBlockPos().asLong(), this);
		return peer;
	}

	public void clear() {
		// Each peer's watch is released before the list is emptied, so no watcher stays registered
		// for a dropped peer.
		for (int i = 0; i < this.peers.size(); ++i) {
			T peer = this.peers.get(i);
			transitions(peer).unwatch(peer.getBlockPos().asLong(), this);
		}
		this.peers.clear();
	}

	@Override
	public void gone(BlockEntity be, boolean expired) {
		this.peers.remove(be);
		transitions(be).unwatch(be.getBlockPos().asLong(), this);
	}

	private static TransitionWatch transitions(BlockEntity peer) {
		return ((ServerLevel)peer.getLevel()).hbm$transitions();
	}
}
