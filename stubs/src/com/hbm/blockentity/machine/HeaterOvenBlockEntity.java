// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.HeaterOvenBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine;

public class HeaterOvenBlockEntity {
}
