// Stand-in for Fabric: net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes, written from the addon's callers.
package net.fabricmc.fabric.api.transfer.v1.fluid;

public class FluidVariantAttributes {
}
