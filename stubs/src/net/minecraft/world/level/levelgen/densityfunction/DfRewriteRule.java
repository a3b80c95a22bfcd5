// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DfRewriteRule, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

/** Maps a density function node to its replacement while a graph is rewritten. */
@FunctionalInterface
public interface DfRewriteRule {
    DensityFunction rewrite(DensityFunction function);
}
