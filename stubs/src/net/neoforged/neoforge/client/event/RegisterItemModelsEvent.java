// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterItemModelsEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

public class RegisterItemModelsEvent {
}
