// Stand-in for Voxy: me.cortex.voxy.client.core.rendering.Viewport, written from the addon's callers.
package me.cortex.voxy.client.core.rendering;

public class Viewport {
}
