// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.transaction.Transaction, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public class Transaction {
    public static class Lifecycle {
    }
}
