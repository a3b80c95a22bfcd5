/*
 * Holds a level's circular fallout fields as mutable Entry copies, saved through CODEC as a list
 * of FalloutField records. Callers add fields with add, clear them with expireCovering and call
 * tick each game tick. When tick returns true the caller syncs and then calls synchronizedNow to
 * restart the syncTicks countdown, which add and any removal set to 200 so that the next tick
 * reports a sync.
 */
package com.cytavo.saveddata;

import com.cytavo.handler.fallout.FalloutDeposition;
import com.cytavo.handler.fallout.FalloutField;
import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Persisted fallout fields. Each tick ages every field, expires it once its radius-based lifetime has passed,
 * and otherwise randomly deposits fallout inside it.
 */
public final class FalloutSavedData extends SavedData {
	public static final Codec<FalloutSavedData> CODEC = FalloutField.CODEC.listOf().fieldOf("fields")
			.xmap(FalloutSavedData::new, FalloutSavedData::fields).codec();
	public static final SavedDataType<FalloutSavedData> TYPE = new SavedDataType<>(
			Identifier.parse("cytavo:fallout_fields"), FalloutSavedData::new, CODEC, null);
	private final ArrayList<Entry> fields = new ArrayList<>();
	private int syncTicks;

	public FalloutSavedData() { }

	private FalloutSavedData(List<FalloutField> saved) {
		for (FalloutField field : saved)
			this.fields.add(new Entry(field));
	}

	public List<FalloutField> fields() {
		var snapshot = new ArrayList<FalloutField>(this.fields.size());
		for (var field : this.fields)
			snapshot.add(field.snapshot());
		// Encoding goes through here, so the saved list is an unmodifiable list of snapshots taken
		// at call time.
		return List.copyOf(snapshot);
	}

	public void add(FalloutField field) {
		this.fields.add(new Entry(field));
		this.setDirty();
		this.syncTicks = 200;
	}

	public boolean expireCovering(double x, double z) {
		// Removes every field whose circle contains the point, edge included, measuring only
		// horizontal distance.
		boolean changed = this.fields.removeIf(field -> 
			Math.hypot(field.x - x, field.z - z) <= field.radius
		);
		if (changed) {
			this.setDirty();
			this.syncTicks = 200;
		}
		return changed;
	}

	/** Returns true when a synchronization is due, which is at least every 200 ticks. */
	public boolean tick(ServerLevel level) {
		boolean removed = false;
		if (!this.fields.isEmpty()) {
			// Marked dirty on every tick that has fields, because each field's elapsed count
			// changes.
			this.setDirty();
			// One visited set is shared by all deposits made during this tick.
			var visited = new LongOpenHashSet();
			var random = level.getRandom();
			for (int i = 0; i < this.fields.size();) {
				var field = this.fields.get(i);
				field.elapsed++;
				// Lifetime grows with radius: a radius of 50 gives 600 + 60000 = 60600 ticks.
				double limit = 600D + field.radius / 100D * 120000D;
				if (field.elapsed > limit) {
					this.fields.remove(i);
					removed = true;
					continue;
				}
				++i;
				// nextInt(50) yields 0..49, so the deposit odds rise from 1/50 for a new field to
				// 11/50 near expiry.
				if (random.nextInt(50) <= (field.elapsed / limit) * 10D)
					FalloutDeposition.deposit(level, field.x, field.z, field.radius, visited, random);
			}
		}
		if (removed)
			this.syncTicks = 200;
		return ++this.syncTicks >= 200;
	}

	public void synchronizedNow() {
		this.syncTicks = 0;
	}

	private static final class Entry {
		final double x;
		final double z;
		final double radius;
		long elapsed;

		Entry(FalloutField field) {
			this.x = field.x();
			this.z = field.z();
			this.radius = field.radius();
			this.elapsed = field.elapsed();
		}

		FalloutField snapshot() {
			return new FalloutField(this.x, this.z, this.radius, this.elapsed);
		}
	}
}
