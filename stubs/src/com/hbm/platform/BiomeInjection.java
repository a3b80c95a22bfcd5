// Stand-in for the host mod (com.hbm): com.hbm.platform.BiomeInjection, written from the addon's callers.
package com.hbm.platform;

import com.hbm.world.BiomeTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Placed features added to biomes, kept in the order they were declared for the world generator. */
public final class BiomeInjection {
    private static final List<Injection> INJECTIONS = new ArrayList<>();

    private BiomeInjection() {
    }

    public record Injection(BiomeTarget target, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
    }

    public static void addFeaturesToBiome(BiomeTarget target, GenerationStep.Decoration step, ResourceKey<PlacedFeature> feature) {
        INJECTIONS.add(new Injection(target, step, feature));
    }

    public static List<Injection> injections() {
        return Collections.unmodifiableList(INJECTIONS);
    }
}
