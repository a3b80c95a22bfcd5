// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RodGroup, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

/** The colour groups a manual control rod can be put in. */
public enum RodGroup {
    RED,
    YELLOW,
    GREEN,
    BLUE,
    PURPLE;

    public static final RodGroup[] VALUES = values();
}
