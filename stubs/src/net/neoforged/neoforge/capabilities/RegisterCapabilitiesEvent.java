// Stand-in for NeoForge: net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent, written from the addon's callers.
package net.neoforged.neoforge.capabilities;

public class RegisterCapabilitiesEvent {
}
