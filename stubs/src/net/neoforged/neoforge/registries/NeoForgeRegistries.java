// Stand-in for NeoForge: net.neoforged.neoforge.registries.NeoForgeRegistries, written from the addon's callers.
package net.neoforged.neoforge.registries;

public class NeoForgeRegistries {
    public static class Keys {
    }
}
