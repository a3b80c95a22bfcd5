// Stand-in for Minecraft: net.minecraft.world.level.block.EntityBlock, written from the addon's callers.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
