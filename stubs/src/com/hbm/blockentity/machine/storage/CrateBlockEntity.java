// Stand-in for the host mod (com.hbm): com.hbm.blockentity.machine.storage.CrateBlockEntity, written from the addon's callers.
package com.hbm.blockentity.machine.storage;

public class CrateBlockEntity {
}
