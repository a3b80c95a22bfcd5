// Stand-in for Minecraft: net.minecraft.world.entity.HumanoidArm, written from the addon's callers.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
