/*
 * Lets NeoForge code read and change a Fabric transfer API fluid Storage through the
 * ResourceHandler interface. Every read walks the store's views from the start to reach an index,
 * and amounts cross between droplets and mB by multiplying or dividing by 81. Insert and extract
 * pass the store a transfer API transaction taken from a per-thread Mirror journal. The journal
 * opens one nested transfer transaction the first time a NeoForge level changes the store, and
 * commits or closes it as that level ends.
 */
package com.cytavo.neoforge.capability;

import java.util.Iterator;
import java.util.Objects;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jspecify.annotations.Nullable;

/**
 * A native fluid store (the transfer API's {@link Storage}, as {@code NativeFluidEndpoint} hands it out)
 * seen as a NeoForge handler: one index per view, in mB (81 droplets each). Each level of a NeoForge
 * transaction that changes a store runs in a transfer API transaction of its own, which closes the way
 * that level closes.
 */
final class NativeFluidHandler implements ResourceHandler<FluidResource> {
	/**
	 * Exact for whole mB: 5 mB is 405 droplets.
	 */
	private static final long DROPLETS_PER_MB = 81L;
	/**
	 * One journal per thread, so each thread's NeoForge levels pair with that thread's own
	 * transfer API transactions.
	 */
	private static final ThreadLocal<Mirror> MIRROR = ThreadLocal.withInitial(Mirror::new);

	private final Storage<FluidVariant> store;

	private NativeFluidHandler(Storage<FluidVariant> store) {
		this.store = store;
	}

	static @Nullable ResourceHandler<FluidResource> of(@Nullable Storage<FluidVariant> store) {
		return store == null ? null : new NativeFluidHandler(store);
	}

	/**
	 * Costs one iteration step per index on every call and relies on the store listing its views
	 * in the same order each time; an index at or past the end throws IndexOutOfBoundsException.
	 */
	private StorageView<FluidVariant> view(int index) {
		Iterator<StorageView<FluidVariant>> views = this.store.iterator();
		for (int i = 0; views.hasNext(); i++) {
			StorageView<FluidVariant> view = views.next();
			if (i == index) return view;
		}
		throw new IndexOutOfBoundsException(index);
	}

	private static FluidVariant variant(FluidResource resource) {
		return FluidVariant.of(resource.getFluid(), resource.getComponentsPatch());
	}

	/**
	 * Counted by a full iteration on every call; an empty store gives 0.
	 */
	@Override public int size() {
		int size = 0;
		for (StorageView<FluidVariant> ignored : this.store) size++;
		return size;
	}

	@Override public FluidResource getResource(int index) {
		FluidVariant variant = view(index).getResource();
		return FluidResource.of(variant.getFluid(), variant.getComponentsPatch());
	}

	/**
	 * Integer division drops partial mB: 100 droplets read as 1 mB, 80 as 0.
	 */
	@Override public long getAmountAsLong(int index) { return view(index).getAmount() / DROPLETS_PER_MB; }
	@Override public long getCapacityAsLong(int index, FluidResource resource) { return view(index).getCapacity() / DROPLETS_PER_MB; }
	/**
	 * The index is not looked at; any non-empty fluid counts as valid while the store takes
	 * insertion at all.
	 */
	@Override public boolean isValid(int index, FluidResource resource) { return !resource.isEmpty() && this.store.supportsInsertion(); }

	/** The store takes fluid as a whole; the index only has to be one of its views. */
	@Override public int insert(int index, FluidResource resource, int amount, TransactionContext tx) {
		TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
		// Rejects an index outside 0 to size()-1 before any transaction is opened.
		Objects.checkIndex(index, size());
		// DROPLETS_PER_MB is a long, so amount * 81 cannot overflow int; a store that accepts only
		// 400 of 405 droplets reports 4 mB.
		return (int) (this.store.insert(variant(resource), amount * DROPLETS_PER_MB, MIRROR.get().open(tx)) / DROPLETS_PER_MB);
	}

	@Override public int extract(int index, FluidResource resource, int amount, TransactionContext tx) {
		TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
		// view(index) is evaluated before the transaction argument, so a bad index throws before a
		// level is recorded.
		return (int) (view(index).extract(variant(resource), amount * DROPLETS_PER_MB, MIRROR.get().open(tx)) / DROPLETS_PER_MB);
	}

	/** One transfer API transaction per NeoForge level of this thread that changed a native store. */
	private static final class Mirror extends SnapshotJournal<Transaction> {
		/** The transfer API transaction of the NeoForge level {@code tx}, opened on its first change. */
		Transaction open(TransactionContext tx) {
			// Snapshots level tx only the first time it is seen, so createSnapshot opens at most
			// one transfer transaction per level.
			updateSnapshots(tx);
			// The newest open transfer transaction is handed to the store, so the change lands in
			// the one paired with this level.
			return (Transaction) Transaction.getCurrentUnsafe();
		}

		/**
		 * Nests under the current transfer transaction, or opens an outer one when none is open.
		 */
		@Override protected Transaction createSnapshot() { return Transaction.openNested(Transaction.getCurrentUnsafe()); }
		/**
		 * Closing without a commit aborts it and undoes the store's changes made during this
		 * level.
		 */
		@Override protected void revertToSnapshot(Transaction level) { level.close(); }

		/** Commits into the parent level's transaction, or for good at the root; a reverted one is closed already. */
		@Override protected void releaseSnapshot(Transaction level) {
			// A level that revertToSnapshot has already closed is no longer the current
			// transaction, so it is not committed.
			if (level == Transaction.getCurrentUnsafe()) level.commit();
		}
	}
}
