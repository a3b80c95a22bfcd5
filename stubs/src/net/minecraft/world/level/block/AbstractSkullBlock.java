// Stand-in for Minecraft: net.minecraft.world.level.block.AbstractSkullBlock, written from the addon's callers.
package net.minecraft.world.level.block;

public class AbstractSkullBlock {
}
