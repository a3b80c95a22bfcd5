// Stand-in for Minecraft: net.minecraft.world.level.block.InfestedBlock, written from the addon's callers.
package net.minecraft.world.level.block;

public class InfestedBlock {
}
