/*
 * Lets fuel insertions made inside item-transfer transactions take part in rollback. The snapshot
 * holds only the owner's pending-generation flag. The final commit hands off to
 * commitFuelGeneration, which rearms storage once.
 */
package com.cytavo.blockentity.machine.pwr;

import com.cytavo.items.machine.CytavoFuelItem;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.fabricmc.fabric.api.transfer.v1.transaction.base.SnapshotParticipant;
import net.minecraft.world.item.ItemStack;

public final class PWRFuelTransfer extends SnapshotParticipant<Boolean> {
	private final PWRFuelBlockEntity owner;

	public PWRFuelTransfer(PWRFuelBlockEntity owner) {
		this.owner = owner;
	}

	@Override
	protected Boolean createSnapshot() {
		return owner.pendingFuelGeneration();
	}

	@Override
	protected void readSnapshot(Boolean snapshot) {
		owner.pendingFuelGeneration(snapshot);
	}

	@Override
	protected void onFinalCommit() {
		owner.commitFuelGeneration();
	}

	private void noteGeneration(TransactionContext transaction) {
		updateSnapshots(transaction);
		owner.pendingFuelGeneration(true);
	}

	public static boolean transactionOpen() {
		return Transaction.isOpen();
	}

	/**
	 * Returns false outside any transaction, so setItem does the normal write. Otherwise it writes
	 * the stack raw and returns true. It records a pending generation only while the transaction
	 * is open and a fuel item enters an empty slot; updateSnapshots runs first, so a rollback
	 * restores the earlier flag.
	 */
	boolean deferContainerSetter(ItemStack stack) {
		Transaction.Lifecycle lifecycle = Transaction.getLifecycle();
		if (lifecycle == Transaction.Lifecycle.NONE)
			return false;
		if (lifecycle == Transaction.Lifecycle.OPEN
				&& owner.localFuel().isEmpty()
				&& stack.getItem() instanceof CytavoFuelItem) {
			noteGeneration(Transaction.getCurrentUnsafe());
		}
		owner.transactionFuel(stack);
		return true;
	}
}
