// Stand-in for the host mod (com.hbm): com.hbm.blockentity.BlockEntityTicks, written from the addon's callers.
package com.hbm.blockentity;

public interface BlockEntityTicks {
}
