// Stand-in for the host mod (com.hbm): com.hbm.blocks.network.ChunkDuctNodes, written from the addon's callers.
package com.hbm.blocks.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluid;

/** The ducts of a chunk, re-added to the graph from their saved records when the chunk loads. */
public final class ChunkDuctNodes {
    private ChunkDuctNodes() {
    }

    /** Restores the duct's node and its fluid from a record (the fluid's id). */
    public static boolean typeFromRecord(ServerLevel level, long key, FluidDuctBlock duct, String fluidId) {
        duct.createNodes(level, BlockPos.of(key), level.getBlockState(BlockPos.of(key)));
        Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(fluidId));
        return FluidPipeBlock.retypeNode(level, key, fluid);
    }
}
