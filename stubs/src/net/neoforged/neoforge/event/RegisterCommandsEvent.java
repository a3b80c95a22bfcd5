// Stand-in for NeoForge: net.neoforged.neoforge.event.RegisterCommandsEvent, written from the addon's callers.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
