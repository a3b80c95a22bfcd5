// Stand-in for Minecraft: net.minecraft.world.level.block.BaseFireBlock, written from the addon's callers.
package net.minecraft.world.level.block;

public class BaseFireBlock {
}
