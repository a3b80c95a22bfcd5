// Stand-in for the host mod (com.hbm): com.hbm.saveddata.TomSaveData, written from the addon's callers.
package com.hbm.saveddata;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** The aftermath of an asteroid impact in a level: dust in the sky, the fires it lit, whether it happened. */
public final class TomSaveData extends SavedData {
    public static final SavedDataType<TomSaveData> TYPE = new SavedDataType<>(Identifier.parse("hbm:impact"), TomSaveData::new,
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.FLOAT.fieldOf("dust").forGetter((TomSaveData data) -> data.dust),
                    Codec.FLOAT.fieldOf("fire").forGetter((TomSaveData data) -> data.fire),
                    Codec.BOOL.fieldOf("impact").forGetter((TomSaveData data) -> data.impact)
            ).apply(instance, TomSaveData::new)), null);
    public float dust;
    public float fire;
    public boolean impact;

    public TomSaveData() {
    }

    private TomSaveData(float dust, float fire, boolean impact) {
        this.dust = dust;
        this.fire = fire;
        this.impact = impact;
    }

    public static TomSaveData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    /** The level's data, or null when there never was an impact; does not create it. */
    public static TomSaveData getExisting(ServerLevel level) {
        return level.getDataStorage().get(TYPE);
    }
}
