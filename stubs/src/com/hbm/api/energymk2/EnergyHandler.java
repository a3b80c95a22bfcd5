// Stand-in for the host mod (com.hbm): com.hbm.api.energymk2.EnergyHandler, written from the addon's callers.
package com.hbm.api.energymk2;

public interface EnergyHandler {
}
