// Stand-in for the host mod (com.hbm): com.hbm.interfaces.Extinguishable, written from the addon's callers.
package com.hbm.interfaces;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Something burning that an extinguishing agent can put out. */
public interface Extinguishable {
    enum Agent {
        WATER,
        FOAM,
        SAND
    }

    void tryExtinguish(Level level, BlockPos pos, Agent agent);
}
