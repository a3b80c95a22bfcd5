// Stand-in for Voxy: me.cortex.voxy.client.core.rendering.Viewport, written from the addon's callers.
package me.cortex.voxy.client.core.rendering;

import net.caffeinemc.mods.sodium.client.util.FogParameters;

/** One rendered view of Voxy's far terrain. */
public class Viewport {
    /** The terrain fog of this view. */
    public FogParameters fogParameters;
}
