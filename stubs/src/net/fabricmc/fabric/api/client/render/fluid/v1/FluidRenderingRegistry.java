// Stand-in for Fabric: net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry, written from the addon's callers.
package net.fabricmc.fabric.api.client.render.fluid.v1;

public class FluidRenderingRegistry {
}
