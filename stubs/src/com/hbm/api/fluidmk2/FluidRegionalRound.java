// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidRegionalRound, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.uninos.graph.LevelNodeGraph;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

/**
 * The pumps of a network's round: a pump among the network's receivers pushes what the network
 * has straight into the endpoint at its output.
 */
final class FluidRegionalRound {
    private LevelNodeGraph<PipeData> graph;
    private Fluid fluid;
    private final FluidNetwork.FluidGather gather;
    private final List<FluidForwarder> pumps = new ArrayList<>();

    FluidRegionalRound(LevelNodeGraph<PipeData> graph, Fluid fluid, FluidNetwork.FluidGather gather) {
        this.graph = graph;
        this.fluid = fluid;
        this.gather = gather;
    }

    void run() {
        discover();
        for (FluidForwarder pump : pumps) buildPump(pump);
    }

    /** Finds the pumps that have an endpoint at their output. */
    void discover() {
        pumps.clear();
        for (FluidHandler receiver : gather.receivers) {
            if (!(receiver instanceof FluidForwarder pump)) continue;
            FluidHandler output = pump.directOutput(fluid);
            if (output != null) pumps.add(pump);
        }
    }

    /** Moves what the network's providers have into the pump's output, as far as it takes it. */
    void buildPump(FluidForwarder pump) {
        FluidHandler output = pump.directOutput(fluid);
        if (output == null) return;
        for (int lane = 0; lane < 6; lane++) {
            long demand = FluidNetwork.availableDemand(output, fluid, DataComponentPatch.EMPTY, lane);
            for (FluidHandler provider : gather.providers) {
                if (demand <= 0L) break;
                long supply = Math.min(demand, FluidNetwork.trackedSupply(provider, fluid, DataComponentPatch.EMPTY, lane));
                if (supply <= 0L) continue;
                long left = output.transferFluid(fluid, DataComponentPatch.EMPTY, lane, supply);
                provider.useUpFluid(fluid, DataComponentPatch.EMPTY, lane, supply - left);
                demand -= supply - left;
            }
        }
    }
}
