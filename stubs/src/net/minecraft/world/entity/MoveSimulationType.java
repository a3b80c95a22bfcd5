// Stand-in for Minecraft: net.minecraft.world.entity.MoveSimulationType, written from the addon's callers.
package net.minecraft.world.entity;

public class MoveSimulationType {
}
