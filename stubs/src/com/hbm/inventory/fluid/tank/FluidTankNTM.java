// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.tank.FluidTankNTM, written from the addon's callers.
package com.hbm.inventory.fluid.tank;

public class FluidTankNTM {
}
