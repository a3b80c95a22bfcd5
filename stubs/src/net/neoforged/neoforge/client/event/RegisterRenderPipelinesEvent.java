// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

public class RegisterRenderPipelinesEvent {
}
