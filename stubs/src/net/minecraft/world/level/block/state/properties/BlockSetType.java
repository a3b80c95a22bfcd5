// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.BlockSetType, written from the addon's callers.
package net.minecraft.world.level.block.state.properties;

public class BlockSetType {
}
