// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DensityFunction, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;

/** A node of the terrain density graph; compiled into a sampler before use. */
public interface DensityFunction {
    /** Each function is stored with its type id; the type's codec does the rest. */
    Codec<DensityFunction> CODEC = BuiltInRegistries.DENSITY_FUNCTION_TYPE.byNameCodec()
        .dispatch(DensityFunction::codec, codec -> codec);

    MapCodec<? extends DensityFunction> codec();

    /** This node with each child replaced by the rule's answer for it. */
    DensityFunction rewriteChildren(DfRewriteRule rule);

    /** The axes the value depends on, as bits: 1 for x, 2 for y, 4 for z. */
    int domainAxes();

    DensitySampler compileSampler(CompileContext context);

    /** What compiling has at hand. */
    interface CompileContext {
        /** A fresh random source seeded like the end-island noise. */
        RandomSource createEndIslandRandom();
    }
}
