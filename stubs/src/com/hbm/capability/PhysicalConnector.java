// Stand-in for the host mod (com.hbm): com.hbm.capability.PhysicalConnector, written from the addon's callers.
package com.hbm.capability;

import net.minecraft.world.level.block.state.BlockState;

/** A block whose connections are drawn from its physical neighbours (pipes, cables). */
public interface PhysicalConnector {
    default boolean bulkPhysicalRelevant(BlockState state) {
        return true;
    }
}
