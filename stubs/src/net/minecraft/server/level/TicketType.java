// Stand-in for Minecraft: net.minecraft.server.level.TicketType, written from the addon's callers.
package net.minecraft.server.level;

/** A kind of chunk ticket: how long it lasts (0 = until removed) and its flag bits. */
public record TicketType(long timeout, int flags) {
}
