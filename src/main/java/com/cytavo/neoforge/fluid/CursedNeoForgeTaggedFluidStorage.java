/*
 * Adapts a TaggedFluidTank to NeoForge's single-slot fluid ResourceHandler, with transaction
 * support from SnapshotJournal. All reads and writes go through a TaggedFluidStaging built from
 * the tank, the input and output flags and the validator. Before the first change in a transaction
 * the staging state is saved, so an aborted transaction restores it, and a root commit calls
 * staging.commit. Any index other than 0 makes Objects.checkIndex throw.
 */
package com.cytavo.neoforge.fluid;

import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidStaging;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class CursedNeoForgeTaggedFluidStorage
	extends SnapshotJournal<TaggedFluidStaging.Saved>
	implements ResourceHandler<FluidResource> {
	private final TaggedFluidStaging staging;

	public CursedNeoForgeTaggedFluidStorage(
		TaggedFluidTank tank,
		boolean inputEnabled,
		boolean outputEnabled,
		Predicate<Fluid> validator
	) {
		this.staging = new TaggedFluidStaging(
			tank, inputEnabled, outputEnabled, validator
		);
	}

	@Override
	public int size() {
		return 1;
	}

	@Override
	public FluidResource getResource(int index) {
		Objects.checkIndex(index, 1);
		TaggedFluidStack stack = this.staging.contents();
		return FluidResource.of(stack.fluid(), stack.components());
	}

	@Override
	public long getAmountAsLong(int index) {
		Objects.checkIndex(index, 1);
		return this.staging.contents().amount();
	}

	@Override
	public long getCapacityAsLong(int index, FluidResource resource) {
		Objects.checkIndex(index, 1);
		// An empty resource reports full capacity, while a fluid the staging rejects reports no
		// room at all.
		return resource.isEmpty() || this.staging.accepts(resource.getFluid())
			? this.staging.capacity()
			: 0L;
	}

	@Override
	public boolean isValid(int index, FluidResource resource) {
		Objects.checkIndex(index, 1);
		return !resource.isEmpty() && this.staging.accepts(resource.getFluid());
	}

	@Override
	public int insert(
		int index, FluidResource resource, int amount,
		TransactionContext transaction
	) {
		Objects.checkIndex(index, 1);
		TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
		// The offer carries the resource's component patch, so tagged data is checked and stored
		// along with the fluid.
		TaggedFluidStack offer = new TaggedFluidStack(
			resource.getFluid(), amount, resource.getComponentsPatch()
		);
		// Checking first keeps a refused insert from recording a snapshot, so a transaction that
		// only fails has nothing to revert or commit.
		if (this.staging.insertable(offer) <= 0)
			return 0;
		// The snapshot has to be taken before staging.insert changes state; otherwise a revert
		// would restore the contents that were already modified.
		updateSnapshots(transaction);
		return this.staging.insert(offer);
	}

	@Override
	public int extract(
		int index, FluidResource resource, int amount,
		TransactionContext transaction
	) {
		Objects.checkIndex(index, 1);
		TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
		TaggedFluidStack request = new TaggedFluidStack(
			resource.getFluid(), amount, resource.getComponentsPatch()
		);
		if (this.staging.extractable(request) <= 0)
			return 0;
		updateSnapshots(transaction);
		// The amount in the returned stack is what actually left the tank, which can be less than
		// requested.
		return this.staging.extract(request).amount();
	}

	@Override
	protected TaggedFluidStaging.Saved createSnapshot() {
		return this.staging.save();
	}

	@Override
	protected void revertToSnapshot(TaggedFluidStaging.Saved snapshot) {
		this.staging.restore(snapshot);
	}

	@Override
	protected void onRootCommit(TaggedFluidStaging.Saved originalState) {
		this.staging.commit();
	}
}
