// Stand-in for the host mod (com.hbm): com.hbm.capability.port.FluidPort, written from the addon's callers.
package com.hbm.capability.port;

import com.hbm.api.fluidmk2.FluidTankHandler;
import com.hbm.api.fluidmk2.PlainFluidProvider;
import com.hbm.api.fluidmk2.PlainFluidReceiver;
import com.hbm.inventory.fluid.tank.FluidTankNTM;

import net.minecraft.world.level.material.Fluid;

/**
 * A fluid port over some of a machine's tanks: it takes into the tanks of the receive mask and
 * gives from those of the provide mask (bit i = tank i), each at its tank's pressure.
 */
public final class FluidPort implements PortView, PlainFluidProvider, PlainFluidReceiver {
    private final FluidTankNTM[] tanks;
    private final int receive;
    private final int provide;
    private final Runnable onChanged;

    private FluidPort(FluidTankNTM[] tanks, int receive, int provide, Runnable onChanged) {
        this.tanks = tanks;
        this.receive = receive;
        this.provide = provide;
        this.onChanged = onChanged;
    }

    public static FluidPort of(FluidTankNTM[] tanks, int receiveMask, int provideMask, Runnable onChanged) {
        return new FluidPort(tanks, receiveMask, provideMask, onChanged);
    }

    private boolean in(int mask, int index) {
        return (mask & (1 << index)) != 0;
    }

    public boolean canReceiveFluid(Fluid fluid) {
        for (int i = 0; i < tanks.length; i++) if (in(receive, i) && tanks[i].joins(fluid)) return true;
        return false;
    }

    public boolean canProvideFluid(Fluid fluid) {
        for (int i = 0; i < tanks.length; i++) if (in(provide, i) && tanks[i].joins(fluid)) return true;
        return false;
    }

    public long getDemand(Fluid fluid, int pressure) {
        return FluidTankHandler.getDemand(tanks, receive, fluid, pressure);
    }

    public long transferFluid(Fluid fluid, int pressure, long amount) {
        long left = FluidTankHandler.transferFluid(tanks, receive, fluid, pressure, amount);
        if (left != amount) onChanged.run();
        return left;
    }

    public int receivingPressureMask(Fluid fluid) {
        return FluidTankHandler.receivingPressureMask(tanks, receive, fluid);
    }

    public long getFluidAvailable(Fluid fluid, int pressure) {
        return FluidTankHandler.getFluidAvailable(tanks, provide, fluid, pressure);
    }

    public void useUpFluid(Fluid fluid, int pressure, long amount) {
        if (FluidTankHandler.useUpFluid(tanks, provide, fluid, pressure, amount) != amount) onChanged.run();
    }

    public int providingPressureMask(Fluid fluid) {
        return FluidTankHandler.providingPressureMask(tanks, provide, fluid);
    }
}
