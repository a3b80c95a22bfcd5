// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.BlockCapability, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

public class BlockCapability<T, U> {
}
