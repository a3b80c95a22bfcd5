// Stand-in for Minecraft: net.minecraft.world.level.levelgen.densityfunction.DensityFunctions, written from the addon's callers.
package net.minecraft.world.level.levelgen.densityfunction;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Holder;

public final class DensityFunctions {
    private DensityFunctions() {
    }

    /** A reference to a registered (or direct) density function. */
    public record HolderHolder(Holder<DensityFunction> function) implements DensityFunction {
        @Override
        public MapCodec<? extends DensityFunction> codec() {
            throw new UnsupportedOperationException("A holder is stored as its reference");
        }

        @Override
        public DensityFunction rewriteChildren(DfRewriteRule rule) {
            return new HolderHolder(Holder.direct(rule.rewrite(function.value())));
        }

        @Override
        public int domainAxes() {
            return function.value().domainAxes();
        }

        @Override
        public DensitySampler compileSampler(CompileContext context) {
            return function.value().compileSampler(context);
        }
    }
}
