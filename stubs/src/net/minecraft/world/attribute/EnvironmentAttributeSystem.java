// Stand-in for Minecraft: net.minecraft.world.attribute.EnvironmentAttributeSystem, written from the addon's callers.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;

/**
 * A level's environment attributes at a position. No dimension or biome here sets any, so each
 * attribute has its default value everywhere.
 */
public class EnvironmentAttributeSystem {
    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
        return attribute.defaultValue();
    }
}
