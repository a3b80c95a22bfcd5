// Stand-in for NeoForge: net.neoforged.fml.event.lifecycle.FMLClientSetupEvent, written from the addon's callers.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
