// Stand-in for Minecraft: net.minecraft.world.level.levelgen.material.MaterialRuleContext, written from the addon's callers.
package net.minecraft.world.level.levelgen.material;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/** What a material rule can ask about the position being filled. */
public class MaterialRuleContext {
    private final Supplier<Holder<Biome>> biome;

    public MaterialRuleContext(Supplier<Holder<Biome>> biome) {
        this.biome = biome;
    }

    /** The biome at the position currently being filled. */
    public Holder<Biome> getBiome() {
        return biome.get();
    }
}
