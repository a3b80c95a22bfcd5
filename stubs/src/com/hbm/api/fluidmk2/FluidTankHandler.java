// Stand-in for the host mod (com.hbm): com.hbm.api.fluidmk2.FluidTankHandler, written from the addon's callers.
package com.hbm.api.fluidmk2;

import com.hbm.inventory.fluid.tank.FluidTankAccess;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.level.material.Fluid;

/**
 * A fluid endpoint backed by tanks: it takes into its receiving tanks and gives from its sending
 * tanks, each at the tank's own pressure level. Fluids with components are not tank fluids.
 */
public interface FluidTankHandler extends FluidHandler, FluidFlushSender, FluidTankAccess {
    /** Each sending tank is pushed out of the block's own faces. */
    default void declareFlush(FlushLanes lanes) {
        for (FluidTankNTM tank : getSendingTanks()) lanes.add(new FlushLane(this, tank, FlushFaces.own()));
    }

    default FluidTankNTM[] getReceivingTanks() {
        return NO_TANKS;
    }

    default FluidTankNTM[] getSendingTanks() {
        return NO_TANKS;
    }

    /** Each tank of the machine once: the receiving tanks, then the sending tanks not already seen. */
    default void forEachTank(Consumer<FluidTankNTM> visitor) {
        for (FluidTankNTM tank : allTanks()) visitor.accept(tank);
    }

    /** How many distinct tanks {@link #forEachTank} visits. */
    default int tankCount() {
        return allTanks().size();
    }

    /** The tank at the index, in {@link #forEachTank} order. */
    default FluidTankNTM tank(int index) {
        return allTanks().get(index);
    }

    private List<FluidTankNTM> allTanks() {
        List<FluidTankNTM> tanks = new ArrayList<>();
        for (FluidTankNTM tank : getReceivingTanks()) if (!tanks.contains(tank)) tanks.add(tank);
        for (FluidTankNTM tank : getSendingTanks()) if (!tanks.contains(tank)) tanks.add(tank);
        return tanks;
    }

    default int providingPressureMask(Fluid fluid, DataComponentPatch components) {
        if (!components.isEmpty()) return 0;
        int mask = 0;
        for (FluidTankNTM tank : getSendingTanks()) if (tank.getFill() > 0 && tank.provides(fluid)) mask |= 1 << tank.getPressure();
        return mask;
    }

    default int receivingPressureMask(Fluid fluid, DataComponentPatch components) {
        if (!components.isEmpty()) return 0;
        int mask = 0;
        for (FluidTankNTM tank : getReceivingTanks()) if (tank.accepts(fluid)) mask |= 1 << tank.getPressure();
        return mask;
    }

    default long getFluidAvailable(Fluid fluid, DataComponentPatch components, int pressure) {
        if (!components.isEmpty()) return 0L;
        long available = 0L;
        for (FluidTankNTM tank : getSendingTanks())
            if (tank.getPressure() == pressure && tank.getFill() > 0 && tank.provides(fluid)) available += tank.getFill();
        return available;
    }

    default void useUpFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
        if (!components.isEmpty()) return;
        for (FluidTankNTM tank : getSendingTanks()) {
            if (amount <= 0L) return;
            if (tank.getPressure() == pressure && tank.provides(fluid)) amount -= tank.drain((int) Math.min(amount, Integer.MAX_VALUE), true);
        }
    }

    default long getDemand(Fluid fluid, DataComponentPatch components, int pressure) {
        if (!components.isEmpty()) return 0L;
        long demand = 0L;
        for (FluidTankNTM tank : getReceivingTanks())
            if (tank.getPressure() == pressure && tank.accepts(fluid)) demand += tank.getMaxFill() - tank.getFill();
        return demand;
    }

    default long transferFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
        if (!components.isEmpty()) return amount;
        for (FluidTankNTM tank : getReceivingTanks()) {
            if (amount <= 0L) break;
            if (tank.getPressure() == pressure) amount -= tank.fill(fluid, (int) Math.min(amount, Integer.MAX_VALUE), true);
        }
        return amount;
    }
}
