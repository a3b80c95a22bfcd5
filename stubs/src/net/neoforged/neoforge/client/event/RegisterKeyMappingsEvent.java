// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/** Client only: posted by a real client, never here. */
public final class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping keyMapping) {
    }
}
