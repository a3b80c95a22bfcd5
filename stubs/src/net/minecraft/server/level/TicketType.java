// Stand-in for Minecraft: net.minecraft.server.level.TicketType, written from the addon's callers.
package net.minecraft.server.level;

public class TicketType {
}
