// Stand-in for the host mod (com.hbm): com.hbm.blockentity.processing.FabricationBlockEntity, written from the addon's callers.
package com.hbm.blockentity.processing;

public class FabricationBlockEntity {
}
