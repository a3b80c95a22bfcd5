// Stand-in for the host mod (com.hbm): com.hbm.capability.CapabilityBlock, written from the addon's callers.
package com.hbm.capability;

import com.hbm.registration.RegistryHandle;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A block that declares the capabilities (energy, fluid, items) its block entity offers. */
public interface CapabilityBlock {
    MachineCaps caps();

    /** Capabilities beyond {@link #caps()}, declared once the block is registered. */
    default void declareExtraCaps(RegistryHandle<? extends Block> self) {
    }

    default boolean bulkCapabilityRelevant(BlockState state) {
        return true;
    }
}
