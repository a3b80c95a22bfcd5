// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.Capabilities, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

public class Capabilities {
    public static class Energy {
    }
    public static class Fluid {
    }
}
