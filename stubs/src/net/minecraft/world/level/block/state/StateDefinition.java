// Stand-in for Minecraft: net.minecraft.world.level.block.state.StateDefinition, written from the addon's callers.
package net.minecraft.world.level.block.state;

public class StateDefinition {
    public static class Builder {
    }
}
