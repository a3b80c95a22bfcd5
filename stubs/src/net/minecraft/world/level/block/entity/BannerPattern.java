// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BannerPattern, written from the addon's callers.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

/** A banner pattern: the asset its textures are named after. */
public record BannerPattern(Identifier assetId, String translationKey) {
}
