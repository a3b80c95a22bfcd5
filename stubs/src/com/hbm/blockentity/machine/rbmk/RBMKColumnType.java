// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.rbmk.RBMKColumnType, written from the addon's callers.
package com.hbm.blockentity.machine.rbmk;

/** The kinds of RBMK column, as the console shows them. */
public enum RBMKColumnType {
    BLANK,
    FUEL,
    FUEL_SIM,
    CONTROL,
    CONTROL_AUTO,
    BOILER,
    COOLER,
    HEATER,
    OUTGASSER
}
