// Stand-in for Minecraft: net.minecraft.world.level.biome.Biome, written from the addon's callers.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A biome; the addon only tells biomes apart by their registry keys (through Holder&lt;Biome&gt;).
 * It keeps its climate as read from data; the effects, spawns and features are not read here.
 */
public final class Biome {
    /** The data-pack form (data/&lt;ns&gt;/worldgen/biome/*.json), its climate fields. */
    public static final Codec<Biome> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("has_precipitation").forGetter(biome -> biome.hasPrecipitation),
            Codec.FLOAT.fieldOf("temperature").forGetter(biome -> biome.temperature),
            Codec.FLOAT.fieldOf("downfall").forGetter(biome -> biome.downfall))
            .apply(instance, Biome::new));

    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;

    public Biome(boolean hasPrecipitation, float temperature, float downfall) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
    }
}
