// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.storage;

public class FluidBarrelBlockEntity {
}
