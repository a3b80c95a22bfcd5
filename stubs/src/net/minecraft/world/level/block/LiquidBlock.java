// Stand-in for Minecraft: net.minecraft.world.level.block.LiquidBlock, written from the addon's callers.
package net.minecraft.world.level.block;

public class LiquidBlock {
}
