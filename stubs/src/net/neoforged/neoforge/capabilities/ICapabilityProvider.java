// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.ICapabilityProvider, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

public class ICapabilityProvider<T, U, V> {
}
