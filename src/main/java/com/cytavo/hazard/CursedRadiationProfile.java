/*
 * Reads and writes per-item radiation profiles from datapacks. The codec maps the JSON fields to
 * the record's components, and the two-argument constructor gives a profile with only targets and
 * a radiation spectrum. The compact constructor runs on both paths, so every instance holds its
 * own unmodifiable additions list.
 */
package com.cytavo.hazard;

import com.hbm.hazard.HazardAssignment;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.codec.RegistryCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/// Datapack registry entry describing item radiation and extra hazard
/// assignments for a set of target items.
public record CursedRadiationProfile(
	HolderSet<Item> targets,
	Optional<RadiationSpectrum> radiation,
	List<HazardAssignment.Entry> additions,
	Optional<TagKey<Item>> baseTag,
	Optional<Integer> mutex
) {
	/**
	 * Datapack files for this registry live under the "cytavo:radiation_profile" registry id.
	 */
	public static final ResourceKey<Registry<CursedRadiationProfile>> REGISTRY =
		ResourceKey.createRegistryKey(Identifier.parse("cytavo:radiation_profile"));
	/**
	 * Only "targets" is required. A missing "additions" decodes to an empty list, and a missing
	 * "radiation", "base_tag" or "mutex" decodes to Optional.empty().
	 */
	public static final Codec<CursedRadiationProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		RegistryCodecs.holderSet(Registries.ITEM).fieldOf("targets").forGetter(CursedRadiationProfile::targets),
		RadiationSpectrum.CODEC.optionalFieldOf("radiation").forGetter(CursedRadiationProfile::radiation),
		HazardAssignment.Entry.CODEC.listOf().optionalFieldOf("additions", List.of()).forGetter(CursedRadiationProfile::additions),
		TagKey.codec(Registries.ITEM).optionalFieldOf("base_tag").forGetter(CursedRadiationProfile::baseTag),
		Codec.INT.optionalFieldOf("mutex").forGetter(CursedRadiationProfile::mutex)
	).apply(instance, CursedRadiationProfile::new));

	/**
	 * Gives a profile with no extra hazard entries, no base tag and no mutex.
	 */
	public CursedRadiationProfile(HolderSet<Item> targets, RadiationSpectrum radiation) {
		this(targets, Optional.of(radiation), List.of(), Optional.empty(), Optional.empty());
	}
	public CursedRadiationProfile {
		// List.copyOf keeps later changes to the caller's list out of the record, and it throws
		// NullPointerException on a null list or element.
		additions = List.copyOf(additions);
	}
}
