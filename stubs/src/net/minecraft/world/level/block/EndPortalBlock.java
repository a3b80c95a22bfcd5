// Stand-in for Minecraft: net.minecraft.world.level.block.EndPortalBlock, written from the addon's callers.
package net.minecraft.world.level.block;

public class EndPortalBlock {
}
