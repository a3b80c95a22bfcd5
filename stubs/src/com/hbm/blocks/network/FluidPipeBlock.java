// Stand-in for the host mod (com.hbm): com.hbm.blocks.network.FluidPipeBlock, written from the addon's callers.
package com.hbm.blocks.network;

import com.hbm.api.fluidmk2.FluidPipeGraph;
import com.hbm.api.fluidmk2.FluidPipeTintData;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.items.ModDataComponents;
import com.hbm.uninos.graph.GraphNode;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.PhysicalGraph;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/** A fluid pipe: a duct with six arms that show where it connects; its fluid is set by the item it was placed from. */
public class FluidPipeBlock extends FluidDuctBlock {
    public FluidPipeBlock(Properties properties) {
        super(properties);
        BlockState state = stateDefinition.any();
        for (Direction side : Direction.values()) state = state.setValue(propertyFor(side), false);
        registerDefaultState(state);
    }

    public static BooleanProperty propertyFor(Direction side) {
        return PipeBlock.PROPERTY_BY_DIRECTION.get(side);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction side : Direction.values()) builder.add(propertyFor(side));
    }

    public BlockState drawnState(ServerLevel level, BlockPos pos, BlockState state) {
        Fluid fluid = pipeFluidAt(level, pos);
        BlockState drawn = state;
        for (Direction side : Direction.values())
            drawn = drawn.setValue(propertyFor(side), connectsVisually(level, pos.relative(side), side, fluid));
        return drawn;
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!(level instanceof ServerLevel server)) return;
        Fluid fluid = stampedFluid(stack);
        if (fluid != Fluids.EMPTY && retypeNode(server, pos.asLong(), fluid)) refreshAround(server, pos);
    }

    /** The fluid a pipe item is set to, EMPTY for none. */
    public static Fluid stampedFluid(ItemStack stack) {
        FluidStackNTM content = stack.get(ModDataComponents.FLUID_CONTENT.get());
        return content == null ? Fluids.EMPTY : content.type();
    }

    /** The fluid the pipe at the position carries (on a client, as last synced). */
    public static Fluid pipeFluidAt(Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            PipeData data = FluidPipeGraph.dataAt(server, pos.asLong());
            return data == null ? Fluids.EMPTY : data.fluid();
        }
        Fluid known = FluidPipeTintData.fluidAtIfKnown(level, pos);
        return known == null ? Fluids.EMPTY : known;
    }

    /** Sets the fluid of the one pipe; false when there is no pipe or it already carries it. */
    public static boolean retypeNode(ServerLevel level, long pos, Fluid fluid) {
        LevelNodeGraph<PipeData> graph = FluidPipeGraph.graphAt(level, pos);
        GraphNode<PipeData> node = graph.getNode(pos);
        if (node == null || node.data.fluid() == fluid) return false;
        int mask = node.openMask;
        graph.removeNode(pos);
        graph.addNode(pos, new PipeData(fluid), mask);
        FluidPipeTintData.sync(level, BlockPos.of(pos), fluid);
        return true;
    }

    /** Sets the fluid of every pipe connected to this one that carries the same fluid. */
    public static void retypeRun(ServerLevel level, long start, Fluid fluid) {
        LevelNodeGraph<PipeData> graph = FluidPipeGraph.graphAt(level, start);
        GraphNode<PipeData> first = graph.getNode(start);
        if (first == null) return;
        Fluid old = first.data.fluid();
        LongOpenHashSet seen = new LongOpenHashSet();
        LongArrayFIFOQueue open = new LongArrayFIFOQueue();
        open.enqueue(start);
        seen.add(start);
        while (!open.isEmpty()) {
            long pos = open.dequeueLong();
            GraphNode<PipeData> node = graph.getNode(pos);
            if (node == null || node.data.fluid() != old) continue;
            retypeNode(level, pos, fluid);
            for (Direction side : Direction.values()) {
                long next = LevelNodeGraph.offset(pos, side);
                if (seen.add(next)) open.enqueue(next);
            }
        }
    }

    /** Redraws the pipes around the position. */
    public static void refreshAround(ServerLevel level, BlockPos pos) {
        PhysicalGraph.refreshAround(level, pos);
    }

    /** A machine's fluid faces changed: the pipes around it look again. */
    public static void scheduleConnections(BlockEntity machine) {
        if (machine.getLevel() instanceof ServerLevel server) refreshAround(server, machine.getBlockPos());
    }

    /** Saves the pipe's fluid for a bulk move (the position is reported as captured). */
    public boolean captureBulkFluid(ServerLevel level, BlockPos pos, BlockState state, CompoundTag tag, Consumer<BlockPos> captured) {
        Fluid fluid = pipeFluidAt(level, pos);
        if (fluid == Fluids.EMPTY) return false;
        tag.putString("hbmPipeFluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
        captured.accept(pos);
        return true;
    }

    /** Sets the moved pipe's fluid again. */
    public void publishBulkFluid(ServerLevel level, BlockPos pos, BlockState state, CompoundTag tag) {
        String id = tag.getStringOr("hbmPipeFluid", "");
        if (id.isEmpty()) return;
        createNodes(level, pos, state);
        retypeNode(level, pos.asLong(), BuiltInRegistries.FLUID.getValue(Identifier.parse(id)));
    }
}
