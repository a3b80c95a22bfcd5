// Stand-in for Minecraft: net.minecraft.world.level.block.state.properties.BlockSetType, written from the addon's callers.
package net.minecraft.world.level.block.state.properties;

/** The material family of doors and the like: whether a hand opens them. */
public record BlockSetType(String name, boolean canOpenByHand) {
    public static final BlockSetType OAK = new BlockSetType("oak", true);
    public static final BlockSetType IRON = new BlockSetType("iron", false);
}
