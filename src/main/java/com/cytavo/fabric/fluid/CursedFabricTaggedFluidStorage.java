/*
 * Single-slot Fabric fluid storage over a tagged tank. Every operation is delegated to a staging
 * object, with amounts converted between millibuckets and droplets at 81 per millibucket.
 * Transaction support comes from SnapshotParticipant: a change first marks the transaction and
 * then mutates the staging, an abort restores a saved staging state, and the outermost commit
 * calls staging.commit.
 */
package com.cytavo.fabric.fluid;

import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.inventory.fluid.TaggedFluidStaging;
import com.cytavo.inventory.fluid.TaggedFluidTank;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions;
import net.fabricmc.fabric.api.transfer.v1.storage.base.SingleSlotStorage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.world.level.material.Fluid;

public final class CursedFabricTaggedFluidStorage
		extends SnapshotParticipant<TaggedFluidStaging.Saved>
		implements SingleSlotStorage<FluidVariant> {
	private static final long DROPLETS_PER_MB = 81L;

	private final TaggedFluidStaging staging;

	public CursedFabricTaggedFluidStorage(
			TaggedFluidTank tank,
			boolean allowInsert,
			boolean allowExtract,
			Predicate<Fluid> allowed
	) {
		this.staging = new TaggedFluidStaging(
				tank,
				allowInsert,
				allowExtract,
				allowed
		);
	}

	@Override
	public boolean supportsInsertion() {
		return staging.supportsInsertion();
	}

	@Override
	public boolean supportsExtraction() {
		return staging.supportsExtraction();
	}

	@Override
	public long insert(
			FluidVariant resource,
			long maxAmount,
			TransactionContext transaction
	) {
		StoragePreconditions.notBlankNotNegative(resource, maxAmount);
		// Requests are rounded down to whole millibuckets and clamped to int range; 100 droplets
		// becomes 1 mb, and anything under 81 droplets becomes 0.
		int requested = (int) Math.min(Integer.MAX_VALUE, maxAmount / DROPLETS_PER_MB);
		TaggedFluidStack offer = new TaggedFluidStack(
				resource.getFluid(),
				requested,
				resource.getComponentsPatch()
		);
		// Checking first means a refused offer never registers a snapshot with the transaction.
		if (staging.insertable(offer) <= 0) {
			return 0L;
		}
		// The snapshot has to be taken before the insert, so that an abort can roll the staging
		// back to its earlier contents.
		updateSnapshots(transaction);
		return staging.insert(offer) * DROPLETS_PER_MB;
	}

	@Override
	public long extract(
			FluidVariant resource,
			long maxAmount,
			TransactionContext transaction
	) {
		StoragePreconditions.notBlankNotNegative(resource, maxAmount);
		int requested = (int) Math.min(Integer.MAX_VALUE, maxAmount / DROPLETS_PER_MB);
		TaggedFluidStack offer = new TaggedFluidStack(
				resource.getFluid(),
				requested,
				resource.getComponentsPatch()
		);
		if (staging.extractable(offer) <= 0) {
			return 0L;
		}
		updateSnapshots(transaction);
		// The returned stack's amount is multiplied back into droplets, so the result is always a
		// multiple of 81.
		return staging.extract(offer).amount() * DROPLETS_PER_MB;
	}

	@Override
	public FluidVariant getResource() {
		TaggedFluidStack stack = staging.contents();
		return FluidVariant.of(stack.fluid(), stack.components());
	}

	@Override
	public boolean isResourceBlank() {
		return staging.contents().isEmpty();
	}

	@Override
	public long getAmount() {
		// Amount and capacity are both reported in droplets, at 81 per stored millibucket.
		return staging.contents().amount() * DROPLETS_PER_MB;
	}

	@Override
	public long getCapacity() {
		return staging.capacity() * DROPLETS_PER_MB;
	}

	@Override
	protected TaggedFluidStaging.Saved createSnapshot() {
		return staging.save();
	}

	@Override
	protected void readSnapshot(TaggedFluidStaging.Saved snapshot) {
		staging.restore(snapshot);
	}

	@Override
	protected void onFinalCommit() {
		// Runs only when the outermost transaction commits, so the staged changes become final
		// here.
		staging.commit();
	}
}
