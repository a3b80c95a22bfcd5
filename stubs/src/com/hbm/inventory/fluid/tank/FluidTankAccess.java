// Stand-in for the host mod (com.hbm): com.hbm.inventory.fluid.tank.FluidTankAccess, written from the addon's callers.
package com.hbm.inventory.fluid.tank;

/** Indexed access to a machine's tanks. */
public interface FluidTankAccess {
    FluidTankAccess EMPTY = new FluidTankAccess() {
        @Override
        public int tankCount() {
            return 0;
        }

        @Override
        public FluidTankNTM tank(int index) {
            throw new IndexOutOfBoundsException(index);
        }
    };

    int tankCount();

    FluidTankNTM tank(int index);
}
