// Stand-in for NeoForge: net.neoforged.neoforge.fluids.FluidType, written from the addon's callers.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public static class Properties {
    }
}
