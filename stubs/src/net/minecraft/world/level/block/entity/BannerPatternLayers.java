// Stand-in for Minecraft: net.minecraft.world.level.block.entity.BannerPatternLayers, written from the addon's callers.
package net.minecraft.world.level.block.entity;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;

/** The pattern layers of a banner or shield, bottom first. */
public record BannerPatternLayers(List<Layer> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());

    public record Layer(Holder<BannerPattern> pattern, DyeColor color) {
    }
}
