// Stand-in for Minecraft: net.minecraft.world.entity.ai.attributes.Attributes, written from the addon's callers.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
