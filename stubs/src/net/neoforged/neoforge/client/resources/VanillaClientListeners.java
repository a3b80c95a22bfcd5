// Stand-in for NeoForge: net.neoforged.neoforge.client.resources.VanillaClientListeners, written from the addon's callers.
package net.neoforged.neoforge.client.resources;

public class VanillaClientListeners {
}
