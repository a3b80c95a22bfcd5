// Stand-in for Minecraft: net.minecraft.world.level.levelgen.material.rule.MaterialRule, written from the addon's callers.
package net.minecraft.world.level.levelgen.material.rule;

public interface MaterialRule {
}
