// Stand-in for NeoForge: net.neoforged.neoforge.transfer.CombinedResourceHandler, written from the addon's callers.
package net.neoforged.neoforge.transfer;

public class CombinedResourceHandler {
}
