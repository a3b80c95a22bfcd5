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
        return components.isEmpty() ? providingPressureMask(getSendingTanks(), -1, fluid) : 0;
    }

    default int receivingPressureMask(Fluid fluid, DataComponentPatch components) {
        return components.isEmpty() ? receivingPressureMask(getReceivingTanks(), -1, fluid) : 0;
    }

    default long getFluidAvailable(Fluid fluid, DataComponentPatch components, int pressure) {
        return components.isEmpty() ? getFluidAvailable(getSendingTanks(), -1, fluid, pressure) : 0L;
    }

    default void useUpFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
        if (components.isEmpty()) useUpFluid(getSendingTanks(), -1, fluid, pressure, amount);
    }

    default long getDemand(Fluid fluid, DataComponentPatch components, int pressure) {
        return components.isEmpty() ? getDemand(getReceivingTanks(), -1, fluid, pressure) : 0L;
    }

    default long transferFluid(Fluid fluid, DataComponentPatch components, int pressure, long amount) {
        return components.isEmpty() ? transferFluid(getReceivingTanks(), -1, fluid, pressure, amount) : amount;
    }

    // ----- the tank loops over the tanks of a mask (bit i = tank i; -1 is every tank), each at its own pressure -----

    private static boolean in(int mask, int index) {
        return (mask & (1 << index)) != 0;
    }

    static int providingPressureMask(FluidTankNTM[] tanks, int mask, Fluid fluid) {
        int pressures = 0;
        for (int i = 0; i < tanks.length; i++)
            if (in(mask, i) && tanks[i].getFill() > 0 && tanks[i].provides(fluid)) pressures |= 1 << tanks[i].getPressure();
        return pressures;
    }

    static int receivingPressureMask(FluidTankNTM[] tanks, int mask, Fluid fluid) {
        int pressures = 0;
        for (int i = 0; i < tanks.length; i++) if (in(mask, i) && tanks[i].accepts(fluid)) pressures |= 1 << tanks[i].getPressure();
        return pressures;
    }

    static long getFluidAvailable(FluidTankNTM[] tanks, int mask, Fluid fluid, int pressure) {
        long available = 0L;
        for (int i = 0; i < tanks.length; i++) {
            FluidTankNTM tank = tanks[i];
            if (in(mask, i) && tank.getPressure() == pressure && tank.getFill() > 0 && tank.provides(fluid)) available += tank.getFill();
        }
        return available;
    }

    /** Drains up to the amount; what could not be drained is returned. */
    static long useUpFluid(FluidTankNTM[] tanks, int mask, Fluid fluid, int pressure, long amount) {
        for (int i = 0; i < tanks.length && amount > 0L; i++) {
            FluidTankNTM tank = tanks[i];
            if (in(mask, i) && tank.getPressure() == pressure && tank.provides(fluid)) amount -= tank.drain((int) Math.min(amount, Integer.MAX_VALUE), true);
        }
        return amount;
    }

    static long getDemand(FluidTankNTM[] tanks, int mask, Fluid fluid, int pressure) {
        long demand = 0L;
        for (int i = 0; i < tanks.length; i++) {
            FluidTankNTM tank = tanks[i];
            if (in(mask, i) && tank.getPressure() == pressure && tank.accepts(fluid)) demand += tank.getMaxFill() - tank.getFill();
        }
        return demand;
    }

    /** Fills up to the amount; what could not be filled is returned. */
    static long transferFluid(FluidTankNTM[] tanks, int mask, Fluid fluid, int pressure, long amount) {
        for (int i = 0; i < tanks.length && amount > 0L; i++) {
            FluidTankNTM tank = tanks[i];
            if (in(mask, i) && tank.getPressure() == pressure) amount -= tank.fill(fluid, (int) Math.min(amount, Integer.MAX_VALUE), true);
        }
        return amount;
    }
}
