// Stand-in for Minecraft: net.minecraft.tags.BiomeTags, written from the addon's callers.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biome;

/**
 * Only IS_OVERWORLD here; Minecraft's class defines many more.
 */
public final class BiomeTags {
    public static final TagKey<Biome> IS_OVERWORLD = create("is_overworld");

    private BiomeTags() {
    }

    private static TagKey<Biome> create(String name) {
        return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }
}
