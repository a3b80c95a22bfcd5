// Stand-in for NeoForge: net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent, written from the addon's callers.
package net.neoforged.neoforge.event;

public class BuildCreativeModeTabContentsEvent {
}
