// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public class TransactionContext {
}
