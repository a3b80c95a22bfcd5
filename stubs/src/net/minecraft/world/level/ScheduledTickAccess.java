// Stand-in for Minecraft: net.minecraft.world.level.ScheduledTickAccess, written from the addon's callers.
package net.minecraft.world.level;

public class ScheduledTickAccess {
}
