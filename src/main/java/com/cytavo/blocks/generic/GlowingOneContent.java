/*
 * Registers the GlowingOne entity's attributes and its natural spawn placement: on the ground, by
 * the motion-blocking heightmap that ignores leaves, checked by the standard monster spawn rules.
 */
package com.cytavo.blocks.generic;

import com.hbm.registration.Registrar;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.mob.GlowingOne;

import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;

public final class GlowingOneContent {
	private GlowingOneContent() {}

	public static void register() {
		Registrar.registerLivingAttributes(CursedEntities.ENTITY_GLOWING_ONE, GlowingOne::attributes);
		Registrar.registerSpawnPlacement(CursedEntities.ENTITY_GLOWING_ONE, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Monster::checkMonsterSpawnRules);
	}
}
