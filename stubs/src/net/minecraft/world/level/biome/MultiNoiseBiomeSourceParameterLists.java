// Stand-in for Minecraft: net.minecraft.world.level.biome.MultiNoiseBiomeSourceParameterLists, written from the addon's callers.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MultiNoiseBiomeSourceParameterLists {
    /**
     * Only the overworld key exists here; the game also has one for the nether.
     */
    public static final ResourceKey<MultiNoiseBiomeSourceParameterList> OVERWORLD =
        ResourceKey.create(Registries.MULTI_NOISE_BIOME_SOURCE_PARAMETER_LIST, Identifier.withDefaultNamespace("overworld"));
}
