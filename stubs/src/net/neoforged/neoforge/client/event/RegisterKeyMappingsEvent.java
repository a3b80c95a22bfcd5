// Stand-in for NeoForge: net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent, written from the addon's callers.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

/** Client only: posted by the loader stand-in's client start. */
public final class RegisterKeyMappingsEvent extends Event {
    /** Adds the key mapping to the options' list. */
    public void register(KeyMapping keyMapping) {
        Options.KEY_MAPPINGS.add(keyMapping);
    }
}
