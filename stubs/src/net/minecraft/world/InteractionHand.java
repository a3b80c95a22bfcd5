// Stand-in for Minecraft: net.minecraft.world.InteractionHand, written from the addon's callers.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
