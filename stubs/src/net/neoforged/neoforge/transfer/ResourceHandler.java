// Stand-in for NeoForge: net.neoforged.neoforge.transfer.ResourceHandler, written from the addon's callers.
package net.neoforged.neoforge.transfer;

public interface ResourceHandler<T> {
}
