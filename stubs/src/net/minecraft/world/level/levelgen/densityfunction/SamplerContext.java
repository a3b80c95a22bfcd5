// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.SamplerContext, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

/** Per-thread state handed to samplers while they sample; the addon's samplers only pass it on. */
public final class SamplerContext {
}
