// Stand-in for NeoForge: net.neoforged.neoforge.transfer.fluid.FluidResource, written from the addon's callers.
package net.neoforged.neoforge.transfer.fluid;

public class FluidResource {
}
