// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BannerPatternLayers, written from the addon's callers.
package net.minecraft.world.level.block.entity;

public class BannerPatternLayers {
}
