// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DfRewriteRule, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

public class DfRewriteRule {
}
