// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.EnergyConversion, written from the addon's callers.
package com.hbm.api.energymk2;

public class EnergyConversion {
    public static class Carry {
    }
}
