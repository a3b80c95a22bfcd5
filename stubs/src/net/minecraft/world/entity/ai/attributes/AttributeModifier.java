// Stand-in for Minecraft: net.minecraft.world.entity.ai.attributes.AttributeModifier, written from the addon's callers.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public static class Operation {
    }
}
