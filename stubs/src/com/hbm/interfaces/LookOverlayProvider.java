// Stand-in for the host mod (com.hbm): com.hbm.interfaces.LookOverlayProvider, written from the addon's callers.
package com.hbm.interfaces;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** A block that shows an overlay of lines while the player looks at it. */
public interface LookOverlayProvider {
    void buildLookOverlay(Level level, BlockPos pos, LookOverlay info);
}
