// Stand-in for the host mod (com.hbm): com.hbm.blockentity.MachineBlockEntity, written from the addon's callers.
package com.hbm.blockentity;

public class MachineBlockEntity {
}
