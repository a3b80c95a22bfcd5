// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.thermal.CoolingHeatBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.thermal;

public class CoolingHeatBlockEntity {
}
