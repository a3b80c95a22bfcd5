// Stand-in for the host mod (com.hbm): com.hbm.saveddata.SatelliteSavedData, written from the addon's callers.
package com.hbm.saveddata;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** The satellites in orbit over a level, by frequency. */
public final class SatelliteSavedData extends SavedData {
    public static final SavedDataType<SatelliteSavedData> TYPE = new SavedDataType<>(Identifier.parse("hbm:satellites"),
            SatelliteSavedData::new, MapCodec.unit(SatelliteSavedData::new).codec(), null);
    private final Map<Integer, Satellite> satellites = new HashMap<>();

    /** A satellite in orbit. */
    public abstract static class Satellite {
    }

    /** The satellites over the position of the level. */
    public static SatelliteSavedData at(ServerLevel level, int x, int z) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** The satellite on the frequency, or null. */
    public Satellite getSatFromFreq(int frequency) {
        return satellites.get(frequency);
    }

    /** Puts a satellite into orbit on the frequency. */
    public void launch(int frequency, Satellite satellite) {
        satellites.put(frequency, satellite);
        setDirty();
    }
}
