// Stand-in for the host mod (com.hbm): com.hbm.uninos.graph.PhysicalGraph, written from the addon's callers.
package com.hbm.uninos.graph;

import com.hbm.api.fluidmk2.FluidCaps;
import com.hbm.api.fluidmk2.FluidFace;
import com.hbm.blocks.CapabilityDependentShape;
import com.hbm.blocks.network.FluidDuctBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluid;

/**
 * The physical side of graphs: pipe blocks whose arms show the connections, redrawn when
 * something changes. Changes inside a {@link Batch} are applied as they come.
 */
public final class PhysicalGraph {
    private PhysicalGraph() {
    }

    /** A group of graph changes (closing it ends the group). */
    public static final class Batch implements AutoCloseable {
        private Batch() {
        }

        public void close() {
        }
    }

    public static Batch begin(ServerLevel level) {
        return new Batch();
    }

    /** Sets the pipe's arms to where it connects now. */
    public static void redraw(BlockState state, ServerLevel level, BlockPos pos) {
        BlockState next = state;
        if (state.getBlock() instanceof FluidDuctBlock duct) next = duct.drawnState(level, pos, state);
        // Other pipes (their arms hang on the neighbours' capabilities) draw each side through
        // their own shape update.
        else if (state.getBlock() instanceof CapabilityDependentShape)
            for (Direction side : Direction.values())
                next = next.updateShape(level, level, pos, side, pos.relative(side), level.getBlockState(pos.relative(side)), level.getRandom());
        else return;
        if (next != state) level.setBlock(pos, next, Block.UPDATE_CLIENTS);
    }

    /** Redraws the six neighbours of the position. */
    public static void refreshAround(ServerLevel level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            BlockPos at = pos.relative(side);
            redraw(level.getBlockState(at), level, at);
        }
        LevelNodeGraph.invalidateEndpointsAt(level, pos);
    }

    /** Whether the block at the position touches fluid of the kind from that side. */
    public static boolean fluidContact(LevelReader level, BlockPos pos, Direction side, Fluid fluid) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof FluidDuctBlock duct && level instanceof Level world) return duct.hasFluidContact(world, pos, state, side, fluid);
        if (!(level instanceof Level world)) return false;
        FluidFace face = FluidFace.of(side, fluid);
        return FluidCaps.RECEIVER.find(world, pos, face) != null || FluidCaps.PROVIDER.find(world, pos, face) != null;
    }

    /** The client's guess of an arm before the server's state arrives. */
    public static BlockState predictArm(BlockState state, BooleanProperty arm, BlockState neighbour, boolean connected) {
        return state.setValue(arm, connected || neighbour.getBlock() == state.getBlock());
    }
}
