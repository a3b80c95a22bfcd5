// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RbmkParams, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

/** RBMK geometry: a column is this many blocks tall, its lid this far above the core block. */
public final class RbmkParams {
    private static final int COLUMN_HEIGHT = 4;

    private RbmkParams() {
    }

    public static int columnHeight() {
        return COLUMN_HEIGHT;
    }

    public static int heightAboveCore() {
        return COLUMN_HEIGHT - 1;
    }
}
