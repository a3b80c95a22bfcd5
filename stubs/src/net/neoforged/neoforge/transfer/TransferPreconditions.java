// Stand-in for NeoForge: net.neoforged.neoforge.transfer.TransferPreconditions, written from the addon's callers.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;

/** The argument checks of insert and extract. */
public final class TransferPreconditions {
    private TransferPreconditions() {
    }

    public static void checkNonNegative(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Amount may not be negative, but it is: " + amount);
        }
    }

    public static void checkNonEmptyNonNegative(Resource resource, int amount) {
        if (resource.isEmpty()) {
            throw new IllegalArgumentException("Resource may not be empty");
        }
        checkNonNegative(amount);
    }
}
