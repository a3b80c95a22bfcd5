/*
 * Wraps another fluid handler: every read goes straight through, so the contents shown stay live.
 * Insert and extract still check their arguments, then report 0 moved without touching the wrapped
 * handler or the transaction.
 */
package com.cytavo.neoforge.fluid;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * A view of another handler that shows its contents but refuses every insert and extract.
 */
public final class CursedReadOnlyFluidStorage implements ResourceHandler<FluidResource> {
	/**
	 * Held by reference, so later changes in the wrapped handler show through.
	 */
	private final ResourceHandler<FluidResource> handler;

	public CursedReadOnlyFluidStorage(ResourceHandler<FluidResource> handler) {
		this.handler = handler;
	}

	@Override
	public int size() {
		return this.handler.size();
	}

	@Override
	public FluidResource getResource(int index) {
		return this.handler.getResource(index);
	}

	@Override
	public long getAmountAsLong(int index) {
		return this.handler.getAmountAsLong(index);
	}

	@Override
	public long getCapacityAsLong(int index, FluidResource resource) {
		return this.handler.getCapacityAsLong(index, resource);
	}

	@Override
	public boolean isValid(int index, FluidResource resource) {
		// Still reports the wrapped handler's answer, even though inserts here always move 0.
		return this.handler.isValid(index, resource);
	}

	@Override
	public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
		// An empty resource or a negative amount still throws before the 0 is returned.
		TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
		return 0;
	}

	@Override
	public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
		TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
		return 0;
	}
}
