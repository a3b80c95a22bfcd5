// Stand-in for NeoForge: net.neoforged.neoforge.event.TagsUpdatedEvent, written from the addon's callers.
package net.neoforged.neoforge.event;

public class TagsUpdatedEvent {
}
