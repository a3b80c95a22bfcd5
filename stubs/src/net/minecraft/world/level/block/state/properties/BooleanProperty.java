// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.BooleanProperty, written from the addon's callers.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty {
}
