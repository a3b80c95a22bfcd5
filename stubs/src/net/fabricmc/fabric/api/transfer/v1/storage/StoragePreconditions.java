// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.storage.StoragePreconditions, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.storage;

/** The argument checks of insert and extract. */
public final class StoragePreconditions {
    private StoragePreconditions() {
    }

    public static void notNegative(long amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Amount may not be negative, but it is: " + amount);
        }
    }

    public static void notBlankNotNegative(TransferVariant<?> variant, long amount) {
        if (variant.isBlank()) {
            throw new IllegalArgumentException("Transfer variant may not be blank");
        }
        notNegative(amount);
    }
}
