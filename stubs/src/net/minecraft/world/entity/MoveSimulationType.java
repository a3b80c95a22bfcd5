// Stand-in for Minecraft: net.minecraft.world.entity.MoveSimulationType, written from the addon's callers.
package net.minecraft.world.entity;

/** Which sides simulate an entity's movement; NONE is the default of {@link Entity}. */
public enum MoveSimulationType {
    NONE,
    SERVER_AND_CLIENT
}
