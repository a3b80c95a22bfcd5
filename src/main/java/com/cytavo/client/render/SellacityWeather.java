/*
 * Chooses acidic or ordinary rain for each rain column and stores the choice compactly for the
 * weather pass. acidic tests a position's biome against two cursed biomes. capture applies that
 * test to every column in the render state and writes the result as signed run ends into fields
 * added through SellacityWeatherState.
 */
package com.cytavo.client.render;

import com.cytavo.client.SellacityWeatherState;
import com.cytavo.world.biome.CursedBiomes;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.WeatherEffectRenderer;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;

/** Acidic-rain policy and run encoding for the weather pass. */
public final class SellacityWeather {
    public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/acidicrain.png");

    private SellacityWeather() {
    }

    public static boolean acidic(ClientLevel level, BlockPos position) {
        Holder<Biome> biome = level.getBiome(position);
        return biome.is(CursedBiomes.BARRENS) || biome.is(CursedBiomes.RUINS);
    }

    /** Stores signed run end indices of the rain columns in the render state; negative values select acidic rain. */
    public static void capture(ClientLevel level, Vec3 camera, WeatherRenderState state) {
        SellacityWeatherState retained = (SellacityWeatherState)state;
        int count = state.rainColumns.size();
        // An empty column list still resets the stored run count to zero.
        if (count == 0) {
            retained.cytavo$rainTextureRunCount(0);
            return;
        }
        int[] runs = retained.cytavo$rainTextureRuns(count);
        BlockPos.MutableBlockPos sample = new BlockPos.MutableBlockPos();
        int previous = 0;
        int runCount = 0;
        for (int column = 0; column < count; column++) {
            WeatherEffectRenderer.ColumnInstance instance = state.rainColumns.get(column);
            // Each column is sampled at its own x and z but at the camera's floored y.
            int ordinary = acidic(level, sample.set(instance.x(), Mth.floor(camera.y), instance.z())) ? -1 : 1;
            // previous starts at 0, so the first column never closes a run. A sign change stores
            // the old sign times the index where the new run starts: columns acidic, acidic,
            // ordinary, ordinary, ordinary give -2 here and then 5 from the final write.
            if (previous != 0 && ordinary != previous) runs[runCount++] = previous * column;
            previous = ordinary;
        }
        // The last run always ends at count, so runCount is at least 1 and at most count.
        runs[runCount++] = previous * count;
        retained.cytavo$rainTextureRunCount(runCount);
    }
}
