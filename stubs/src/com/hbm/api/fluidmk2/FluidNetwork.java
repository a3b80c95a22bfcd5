// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidNetwork, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.capability.NtmCapabilities;
import com.hbm.uninos.graph.EdgeFaces;
import com.hbm.uninos.graph.EndpointDomain;
import com.hbm.uninos.graph.GatherFace;
import com.hbm.uninos.graph.GraphNode;
import com.hbm.uninos.graph.LevelNodeGraph;
import com.hbm.uninos.graph.NetCensus;
import com.hbm.uninos.graph.NodeNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * Moving fluid through pipe networks. Each round (one per tick of a pipe graph) every network
 * carrying a fluid gathers the providers and receivers at its faces, and per pressure level moves
 * as much as the providers have and the receivers take, shared by demand.
 */
public final class FluidNetwork {
    /** The current round. */
    public static long round;

    private FluidNetwork() {
    }

    /** A face of the network toward a foreign endpoint. */
    static final class FaceCache {
        final long position;

        FaceCache(long position) {
            this.position = position;
        }
    }

    /** A round's endpoints of one network. */
    static final class FluidGather implements EndpointDomain.Gatherer<FluidHandler, FluidHandler, ForeignFluidEndpoint> {
        Fluid fluid;
        final DataComponentPatch components;
        long round;
        boolean serving;
        long[] foreignViewPositions = new long[0];
        int foreignViewCount;
        final List<FluidHandler> providers = new ArrayList<>();
        final List<FluidHandler> receivers = new ArrayList<>();
        private long facePosition;

        FluidGather(Fluid fluid, DataComponentPatch components) {
            this.fluid = fluid;
            this.components = components;
        }

        public @Nullable Object providerAt(ServerLevel level, BlockPos pos, Direction side) {
            facePosition = pos.asLong();
            return endpoint(level, pos, side, fluid, false);
        }

        public @Nullable Object receiverAt(ServerLevel level, BlockPos pos, Direction side) {
            facePosition = pos.asLong();
            return endpoint(level, pos, side, fluid, true);
        }

        public void provider(Object provider) {
            provider((FluidHandler) provider);
        }

        public void receiver(Object receiver) {
            if (receiver instanceof ForeignFluidEndpoint foreign) foreign(new FaceCache(facePosition), foreign);
            else receiver((FluidHandler) receiver);
        }

        void provider(FluidHandler provider) {
            FluidForwarder pump = provider.forwardingEndpoint();
            FluidHandler source = pump != null ? pump : provider;
            if (!providers.contains(source)) providers.add(source);
        }

        void receiver(FluidHandler receiver) {
            FluidForwarder pump = receiver.forwardingEndpoint();
            FluidHandler target = pump != null ? pump : receiver;
            if (!receivers.contains(target)) receivers.add(target);
        }

        /** A foreign endpoint's view: it takes part as a receiver while it has room. */
        void foreign(FaceCache cache, ForeignFluidEndpoint endpoint) {
            long offered = 0L;
            for (int lane = 0; lane < 6; lane++) offered += availableDemand(endpoint, fluid, components, lane);
            if (foreignViewCount == foreignViewPositions.length)
                foreignViewPositions = Arrays.copyOf(foreignViewPositions, Math.max(4, foreignViewCount * 2));
            foreignViewPositions[foreignViewCount++] = cache.position;
            if (offered > 0L && !receivers.contains(endpoint)) receivers.add(endpoint);
        }

        void reset() {
            providers.clear();
            receivers.clear();
            foreignViewCount = 0;
            serving = false;
        }
    }

    /** The fluid endpoint at the position facing the network (by capability, else the block entity itself). */
    static @Nullable FluidHandler endpoint(ServerLevel level, BlockPos pos, Direction side, Fluid fluid, boolean receiving) {
        FluidFace face = FluidFace.of(side, fluid);
        FluidHandler found = (receiving ? FluidCaps.RECEIVER : FluidCaps.PROVIDER).find(level, pos, face);
        if (found != null) return found;
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof FluidHandler handler)) return null;
        if (be.getBlockState().getBlock() instanceof CapabilityBlock
                && !MachineCaps.accepts(be, face, receiving ? NtmCapabilities.CapRole.FLUID_IN : NtmCapabilities.CapRole.FLUID_OUT)) return null;
        return handler;
    }

    /** The fluid a network carries (its first set node), or EMPTY. */
    static Fluid fluidOf(NodeNetwork<PipeData> network) {
        for (GraphNode<PipeData> node : network.nodes) if (node.data.fluid() != Fluids.EMPTY) return node.data.fluid();
        return Fluids.EMPTY;
    }

    /** Gathers the network's endpoints for the fluid; null when there is nothing to move. */
    public static @Nullable Object prepare(ServerLevel level, LevelNodeGraph<PipeData> graph, NodeNetwork<PipeData> network, Fluid fluid, DataComponentPatch components) {
        FluidGather gather = network.distributor instanceof FluidGather kept ? kept : new FluidGather(fluid, components);
        network.distributor = gather;
        gather.reset();
        gather.fluid = fluid;
        gather.round = round;
        List<GatherFace<?, ?, ?>> faces = new ArrayList<>();
        for (GraphNode<PipeData> node : graph.drainProbes(network, level, EndpointDomain.INSTANCE::present)) {
            EdgeFaces edge = node.ef;
            for (int mask = edge.activeMask & edge.probedMask; mask != 0; mask &= mask - 1) {
                int face = Integer.numberOfTrailingZeros(mask);
                if (edge.attachments[face] instanceof GatherFace<?, ?, ?> gatherFace) faces.add(gatherFace);
            }
        }
        EndpointDomain.INSTANCE.gather(level, graph, network, faces, gather);
        return gather.providers.isEmpty() || gather.receivers.isEmpty() ? null : gather;
    }

    /** What the provider gives of the fluid at the pressure this round (within its speed). */
    public static long trackedSupply(FluidHandler provider, Fluid fluid, DataComponentPatch components, int lane) {
        if ((provider.providingPressureMask(fluid, components) & (1 << lane)) == 0) return 0L;
        return Math.max(0L, Math.min(provider.getFluidAvailable(fluid, components, lane), provider.getProviderSpeed(fluid, lane)));
    }

    /** What the receiver takes of the fluid at the pressure this round (within its speed). */
    public static long availableDemand(FluidHandler receiver, Fluid fluid, DataComponentPatch components, int lane) {
        if ((receiver.receivingPressureMask(fluid, components) & (1 << lane)) == 0) return 0L;
        return Math.max(0L, Math.min(receiver.getDemand(fluid, components, lane), receiver.getReceiverSpeed(fluid, lane)));
    }

    /** One round of the graph's networks. */
    public static void tick(ServerLevel level, LevelNodeGraph<PipeData> graph) {
        round++;
        for (NodeNetwork<PipeData> network : graph.networks()) {
            network.tracker = 0L;
            Fluid fluid = fluidOf(network);
            if (fluid == Fluids.EMPTY) continue;
            if (!(prepare(level, graph, network, fluid, DataComponentPatch.EMPTY) instanceof FluidGather gather)) continue;
            gather.serving = true;
            new FluidRegionalRound(graph, fluid, gather).run();
            for (int lane = 0; lane < 6; lane++) network.tracker += move(gather, lane);
            gather.serving = false;
        }
    }

    /** Moves the lane's fluid from the providers to the receivers, shared by demand; returns the amount. */
    static long move(FluidGather gather, int lane) {
        Fluid fluid = gather.fluid;
        DataComponentPatch components = gather.components;
        long[] supply = new long[gather.providers.size()];
        long totalSupply = 0L;
        for (int i = 0; i < supply.length; i++) totalSupply += supply[i] = trackedSupply(gather.providers.get(i), fluid, components, lane);
        long[] demand = new long[gather.receivers.size()];
        long totalDemand = 0L;
        for (int i = 0; i < demand.length; i++) totalDemand += demand[i] = availableDemand(gather.receivers.get(i), fluid, components, lane);
        long moving = Math.min(totalSupply, totalDemand);
        if (moving <= 0L) return 0L;
        long moved = 0L;
        for (int i = 0; i < demand.length && moved < moving; i++) {
            long share = Math.min(demand[i], Math.max(1L, (long) ((double) demand[i] * moving / totalDemand)));
            share = Math.min(share, moving - moved);
            long left = gather.receivers.get(i).transferFluid(fluid, components, lane, share);
            moved += share - left;
        }
        long taken = 0L;
        for (int i = 0; i < supply.length && taken < moved; i++) {
            long share = Math.min(supply[i], moved - taken);
            gather.providers.get(i).useUpFluid(fluid, components, lane, share);
            taken += share;
        }
        return moved;
    }

    /** The network's count for an analysis tool. */
    public static NetCensus census(ServerLevel level, LevelNodeGraph<PipeData> graph, NodeNetwork<PipeData> network) {
        Fluid fluid = fluidOf(network);
        int receivers = 0;
        int providers = 0;
        if (fluid != Fluids.EMPTY) {
            prepare(level, graph, network, fluid, DataComponentPatch.EMPTY);
            if (network.distributor instanceof FluidGather gather) {
                receivers = gather.receivers.size();
                providers = gather.providers.size();
            }
        }
        return new NetCensus(network.nodes.size(), receivers, providers, network.tracker);
    }
}
