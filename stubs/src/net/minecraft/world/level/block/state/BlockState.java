// Stand-in for Minecraft: net.minecraft.world.level.block.state.BlockState, written from the addon's callers.
package net.minecraft.world.level.block.state;

public class BlockState {
}
