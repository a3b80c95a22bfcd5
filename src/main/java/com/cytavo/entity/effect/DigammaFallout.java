/*
 * Supplies digamma fallout to nuclear explosions. apply() forwards to the explosion's own hook
 * method, and rules() builds fallout entries that turn blocks in the cytavo:digamma_transformable
 * tag into CursedDigammitite states.
 */
package com.cytavo.entity.effect;

import com.hbm.config.FalloutConfigJSON;
import com.hbm.entity.logic.NukeExplosionMK5Entity;
import com.cytavo.blocks.generic.CursedDigammitite;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class DigammaFallout {
	public interface Producer {
		void cytavo$digammaFallout();
	}

	public static final TagKey<Block> TRANSFORMABLE = TagKey.create(Registries.BLOCK,Identifier.parse("cytavo:digamma_transformable"));

	private DigammaFallout() {
	}

	public static void apply(NukeExplosionMK5Entity source) {
		source.cytavo$digammaFallout();
	}

	public static void register() {
	}

	public static List<FalloutConfigJSON.FalloutEntry> rules(ServerLevel level) {
		// getOrThrow fails when the tag is not present in the level's block registry.
		HolderSet.Named<Block> tag = level.registryAccess().lookupOrThrow(Registries.BLOCK).getOrThrow(TRANSFORMABLE);
		ArrayList<FalloutConfigJSON.FalloutEntry> rules = new ArrayList<>();
		// Six entries pair rising depth with a falling state index: depth 1 uses state(5) with
		// 7.5, and depth 6 uses state(0) with 45, the numeric field growing by 7.5 per step.
		for (int depth = 1;depth <= 6;++depth) {
			BlockState state = CursedDigammitite.state(6-depth);
			rules.add(new FalloutConfigJSON.FalloutEntry(
					Optional.of(tag),
					Optional.empty(),
					true,
					true,
					List.of(new FalloutConfigJSON.WeightedState(state,1)),
					List.of(),
					1D,
					0D,
					depth*7.5D,
					0.9D,
					List.of()));
		}
		// Returned as an unmodifiable copy.
		return List.copyOf(rules);
	}
}
