// Stand-in for the host mod (com.hbm): com.hbm.world.biome.NtmBiomes, written from the addon's callers.
package com.hbm.world.biome;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

/** The host's biomes: the craters that fallout leaves. */
public final class NtmBiomes {
    public static final ResourceKey<Biome> CRATER = ResourceKey.create(Registries.BIOME, Identifier.parse("hbm:crater"));
    public static final ResourceKey<Biome> CRATER_INNER = ResourceKey.create(Registries.BIOME, Identifier.parse("hbm:crater_inner"));

    private NtmBiomes() {
    }

    public static boolean isCrater(Holder<Biome> biome) {
        return biome.is(CRATER) || biome.is(CRATER_INNER);
    }
}
