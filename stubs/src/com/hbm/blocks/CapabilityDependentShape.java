// Stand-in for the host mod (com.hbm): com.hbm.blocks.CapabilityDependentShape, written from the addon's callers.
package com.hbm.blocks;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A block whose shape depends on neighbouring capabilities, read once its chunk is complete. */
public interface CapabilityDependentShape {
    static BlockBehaviour.Properties deferShapeToFullChunk(BlockBehaviour.Properties properties) {
        return properties;
    }
}
