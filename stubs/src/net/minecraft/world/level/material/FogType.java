// Stand-in for Minecraft: net.minecraft.world.level.material.FogType, written from the addon's callers.
package net.minecraft.world.level.material;

public enum FogType {
    NONE,
    ATMOSPHERIC
}
