// Stand-in for the host mod (com.hbm): com.hbm.client.render.HybridBlockEntityRenderState, written from the addon's callers.
package com.hbm.client.render;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/** Render state of a block entity that is drawn natively or by a Flywheel visual. */
public class HybridBlockEntityRenderState extends BlockEntityRenderState {
    /** Set when this draw must be native even where Flywheel runs (e.g. item or GUI drawing). */
    public boolean forceNative;
}
