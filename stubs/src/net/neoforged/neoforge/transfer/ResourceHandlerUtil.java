// Stand-in for NeoForge: net.neoforged.neoforge.transfer.ResourceHandlerUtil, written from the addon's callers.
package net.neoforged.neoforge.transfer;

public class ResourceHandlerUtil {
}
