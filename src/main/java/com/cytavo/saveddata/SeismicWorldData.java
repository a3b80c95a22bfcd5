/*
 * Holds one float per level in saved data under the key seismic. get creates it at 0 when absent,
 * while existing only returns stored data or null. Writes go through value(float), which marks the
 * data dirty only when the number changes, so a settle call at zero leaves nothing to save.
 */
package com.cytavo.saveddata;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * Persisted seismic level of a world.
 */
public final class SeismicWorldData extends SavedData {
	public static final SavedDataType<SeismicWorldData> TYPE = new SavedDataType<>(
			Identifier.parse("cytavo:seismic"), () -> new SeismicWorldData(0F),
			Codec.FLOAT.fieldOf("seismic").codec().xmap(SeismicWorldData::new, SeismicWorldData::value), null);
	private float seismic;

	private SeismicWorldData(float value) {
		this.seismic = value;
	}

	public static SeismicWorldData get(ServerLevel level) {
		return level.getDataStorage().computeIfAbsent(TYPE);
	}

	public static @Nullable SeismicWorldData existing(ServerLevel level) {
		return level.getDataStorage().get(TYPE);
	}

	public float value() {
		return this.seismic;
	}

	public void value(float value) {
		if (Float.compare(this.seismic, value) != 0) {
			this.seismic = value;
			this.setDirty();
		}
	}

	/** Sets the level to one when firing, otherwise lets it decay slowly toward zero. */
	public void settle(boolean fire) {
		// Each non-firing call subtracts a fixed step and clamps at zero, so the level never goes
		// negative.
		this.value(fire ? 1F : Math.max(0F, this.seismic - 1.04166666e-07F));
	}
}
