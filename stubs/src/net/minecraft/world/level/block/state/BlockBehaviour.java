// Stand-in for Minecraft: net.minecraft.world.level.block.state.BlockBehaviour, written from the addon's callers.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
    public static class BlockStateBase {
    }
    public static class Properties {
    }
}
