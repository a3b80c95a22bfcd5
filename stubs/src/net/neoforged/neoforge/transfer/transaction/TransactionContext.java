// Stand-in for NeoForge: net.neoforged.neoforge.transfer.transaction.TransactionContext, written from the addon's callers.
package net.neoforged.neoforge.transfer.transaction;

/** An open transaction as handed to resource handlers; journals register with it through {@link SnapshotJournal}. */
public sealed interface TransactionContext permits Transaction {
}
