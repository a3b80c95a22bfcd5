// Stand-in for NeoForge: net.neoforged.neoforge.client.event.EntityRenderersEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
    public static class RegisterLayerDefinitions {
    }
    public static class RegisterRenderers {
    }
}
