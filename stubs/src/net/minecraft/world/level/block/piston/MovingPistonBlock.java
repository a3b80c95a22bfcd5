// Stand-in for Minecraft: net.minecraft.world.level.block.piston.MovingPistonBlock, written from the addon's callers.
package net.minecraft.world.level.block.piston;

public class MovingPistonBlock {
}
