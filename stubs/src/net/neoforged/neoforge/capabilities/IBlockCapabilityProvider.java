// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.IBlockCapabilityProvider, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

public class IBlockCapabilityProvider<T, U> {
}
