// Stand-in for the host mod (com.hbm): com.hbm.platform.FabricFluidOutbound, written from the addon's callers.
package com.hbm.platform;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidStorage;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.world.level.block.Block;

/** Fabric: exposes the fluid stores of machine blocks through the transfer API. */
public final class FabricFluidOutbound {
    private FabricFluidOutbound() {
    }

    /** Block entities of the blocks that are fluid stores themselves are exposed on every face. */
    @SuppressWarnings("unchecked")
    public static void register(Block... blocks) {
        Caps.registerForBlocks(FluidStorage.SIDED,
                (level, pos, state, blockEntity, side) -> blockEntity instanceof Storage<?> storage
                        ? (Storage<FluidVariant>) storage : null,
                blocks);
    }
}
