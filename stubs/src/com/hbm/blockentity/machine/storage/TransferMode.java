// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.storage.TransferMode, written from the addon's callers.
package com.hbm.blockentity.machine.storage;

/** How a fluid storage takes part in its networks: takes in, buffers (both ways), gives out, or neither. */
public enum TransferMode {
    RECEIVE,
    BUFFER,
    PROVIDE,
    NONE;

    private static final TransferMode[] VALUES = values();

    public int code() {
        return ordinal();
    }

    public static TransferMode of(int code) {
        return VALUES[Math.floorMod(code, VALUES.length)];
    }

    public TransferMode next() {
        return of(code() + 1);
    }
}
