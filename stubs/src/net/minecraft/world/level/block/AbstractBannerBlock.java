// Stand-in for Minecraft: net.minecraft.world.level.block.AbstractBannerBlock, written from the addon's callers.
package net.minecraft.world.level.block;

public class AbstractBannerBlock {
}
