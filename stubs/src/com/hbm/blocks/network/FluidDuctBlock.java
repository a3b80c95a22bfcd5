// Stand-in for the host mod (com.hbm): com.hbm.blocks.network.FluidDuctBlock, written from the addon's callers.
package com.hbm.blocks.network;

import com.hbm.api.fluidmk2.FluidNetwork;
import com.hbm.api.fluidmk2.FluidPipeGraph;
import com.hbm.api.fluidmk2.PipeData;
import com.hbm.capability.PhysicalConnector;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NetCensus;
import com.hbm.uninos.graph.NodeNetwork;
import com.hbm.uninos.graph.PhysicalGraph;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * A block that is part of the fluid pipe graph: placing it adds its node, removing it takes the
 * node out. Its fluid is the node's.
 */
public class FluidDuctBlock extends Block implements PhysicalConnector, LookOverlayProvider {
    public FluidDuctBlock(Properties properties) {
        super(properties);
    }

    /** Adds the block's node(s) to the graph, open on the sides of {@link #nodeMask}. */
    protected void createNodes(ServerLevel level, BlockPos pos, BlockState state) {
        LevelNodeGraph<PipeData> graph = FluidPipeGraph.graphAt(level, pos.asLong());
        if (!graph.containsCell(pos.asLong())) graph.addNode(pos.asLong(), PipeData.UNSET, nodeMask(state));
    }

    /** The sides (bit = direction ordinal) the state's node is open on; all six by default. */
    protected int nodeMask(BlockState state) {
        return 63;
    }

    /** Takes the block's node(s) out of the graph. */
    protected void destroyNodes(ServerLevel level, BlockPos pos) {
        LevelNodeGraph<PipeData> graph = FluidPipeGraph.KIND.loaded(level);
        if (graph != null) graph.removeNode(pos.asLong());
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
        super.onPlace(state, level, pos, old, moving);
        if (level instanceof ServerLevel server && !old.is(this)) {
            createNodes(server, pos, state);
            PhysicalGraph.redraw(state, server, pos);
            PhysicalGraph.refreshAround(server, pos);
        }
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
        super.affectNeighborsAfterRemoval(state, level, pos, moving);
        destroyNodes(level, pos);
        PhysicalGraph.refreshAround(level, pos);
    }

    /** Whether the block touches fluid of the kind on that side. */
    public boolean hasFluidContact(Level level, BlockPos pos, BlockState state, Direction side, Fluid fluid) {
        return FluidPipeBlock.pipeFluidAt(level, pos) == fluid;
    }

    /** Whether the block carries power on that side. */
    public boolean hasPowerContact(Level level, BlockPos pos, BlockState state, Direction side) {
        return false;
    }

    /** Whether an arm shows toward the neighbour. */
    protected boolean connectsVisually(LevelReader level, BlockPos neighbor, Direction side, Fluid fluid) {
        return PhysicalGraph.fluidContact(level, neighbor, side.getOpposite(), fluid);
    }

    /** The state with its arms as they should show now (a plain duct has no arms). */
    public BlockState drawnState(ServerLevel level, BlockPos pos, BlockState state) {
        return state;
    }

    /** Applies copied settings (the fluid): to this node, or the whole run of same-fluid pipes. */
    public void pasteSettings(CompoundTag settings, int index, Level level, Player player, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;
        String id = settings.getStringOr("fluid", "");
        if (id.isEmpty()) return;
        Fluid fluid = BuiltInRegistries.FLUID.getValue(Identifier.parse(id));
        if (player.isShiftKeyDown()) FluidPipeBlock.retypeRun(server, pos.asLong(), fluid);
        else FluidPipeBlock.retypeNode(server, pos.asLong(), fluid);
        FluidPipeBlock.refreshAround(server, pos);
    }

    /** The analysis tool's lines about the block's network. */
    public @Nullable List<Component> getDebugInfo(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return null;
        LevelNodeGraph<PipeData> graph = FluidPipeGraph.KIND.loaded(server);
        NodeNetwork<PipeData> net = graph == null ? null : graph.networkAt(pos.asLong());
        if (net == null) return null;
        NetCensus census = FluidNetwork.census(server, graph, net);
        return List.of(
                Component.translatable("desc.analysisTool.links", census.links()),
                Component.translatable("desc.analysisTool.subscribers", census.receivers()),
                Component.translatable("desc.analysisTool.providers", census.providers()),
                Component.translatable("desc.analysisTool.transfer", census.transfer()));
    }

    public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
        info.title(getName());
        Fluid fluid = FluidPipeBlock.pipeFluidAt(level, pos);
        info.row(NTMFluidProperties.getDisplayName(fluid));
    }
}
