// Stand-in for NeoForge: net.neoforged.neoforge.event.TagsUpdatedEvent, written from the addon's callers.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus after tags are (re)loaded. */
public final class TagsUpdatedEvent extends Event {
}
