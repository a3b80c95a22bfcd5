// Stand-in for Minecraft: net.minecraft.world.level.levelgen.material.MaterialRuleContext, written from the addon's callers.
package net.minecraft.world.level.levelgen.material;

public class MaterialRuleContext {
}
