// Stand-in for Minecraft: net.minecraft.world.attribute.EnvironmentAttributes, written from the addon's callers.
package net.minecraft.world.attribute;

public class EnvironmentAttributes {
}
