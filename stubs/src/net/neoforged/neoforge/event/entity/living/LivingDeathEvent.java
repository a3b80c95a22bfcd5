// Stand-in for NeoForge: net.neoforged.neoforge.event.entity.living.LivingDeathEvent, written from the addon's callers.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
