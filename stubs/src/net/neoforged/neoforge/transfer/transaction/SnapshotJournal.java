// Stand-in for NeoForge: net.neoforged.neoforge.transfer.transaction.SnapshotJournal, written from the addon's callers.
package net.neoforged.neoforge.transfer.transaction;

public class SnapshotJournal<T> {
}
