// Stand-in for Minecraft: net.minecraft.world.level.material.PushReaction, written from the addon's callers.
package net.minecraft.world.level.material;

/** How a block reacts to a piston. */
public enum PushReaction {
    NORMAL,
    POPPED,
    IMMOVEABLE
}
