// Stand-in for the host mod (com.hbm): com.hbm.platform.FabricTrEnergyOutbound, written from the addon's callers.
package com.hbm.platform;

public class FabricTrEnergyOutbound {
}
