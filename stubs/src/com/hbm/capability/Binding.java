// Stand-in for the host mod (com.hbm): com.hbm.capability.Binding, written from the addon's callers.
package com.hbm.capability;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Something handed out for a block entity (a capability view) that must stop working when it goes away. */
public interface Binding {
    /** The owner went away: the binding must do nothing from now on. */
    void sever();

    /** The owner (or its replacement) is back. */
    void rearm(BlockEntity be);
}
