/*
 * Registers the addon's entity types through Cursed.REG, each by a name and a supplier that builds
 * the EntityType only when the registrar calls it. Each builder sets a mob category, a hitbox, a
 * client tracking range in chunks and a position update interval in ticks. All but the mob skip
 * loot tables, and the blast, fallout, shrapnel, cube and missile types are fire immune. The class
 * only holds the returned handles.
 */
package com.cytavo.entity;

import com.hbm.registration.Reg;
import com.cytavo.Cursed;
import com.cytavo.entity.effect.AbsorberShrapnelEntity;
import com.cytavo.entity.effect.AnnihilationCubeEntity;
import com.cytavo.entity.effect.DigammaFalloutRain;
import com.cytavo.entity.effect.EndothermicBlast;
import com.cytavo.entity.effect.EndothermicFalloutRain;
import com.cytavo.entity.effect.FolkvangrEntity;
import com.cytavo.entity.effect.CytavoTorexEntity;
import com.cytavo.entity.effect.PWRDebrisEntity;
import com.cytavo.entity.effect.RainbowEntity;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.entity.logic.ElevatorWeightEntity;
import com.cytavo.entity.missile.CustomNukeMissileEntity;
import com.cytavo.entity.mob.GlowingOne;
import com.cytavo.entity.projectile.AMRifleBeam;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Each build key must spell the same id as its registered name, "cytavo:" plus that name, or the
 * type's key won't match its registry entry.
 */
public final class CursedEntities {
	/**
	 * The only MONSTER-category type here, and notInPeaceful keeps it from spawning on peaceful
	 * difficulty. Its box is 0.6 by 1.95 with eyes at 1.74, the zombie's figures, and it resends
	 * its position every tick.
	 */
	public static final Reg.EntityHandle<GlowingOne> ENTITY_GLOWING_ONE = Cursed.REG.entity(
		"entity_glowing_one",
		() -> EntityType.Builder.of(GlowingOne::new,MobCategory.MONSTER)
			.notInPeaceful()
			.sized(0.6f,1.95f)
			.eyeHeight(1.74f)
			.passengerAttachments(2.0125f)
			.ridingOffset(-0.7f)
			.clientTrackingRange(63)
			.updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_glowing_one")))
	);

	/**
	 * The box is 20 wide and 40 tall, and clients track it from 63 chunks away. An update interval
	 * of Integer.MAX_VALUE means its position is never resent on a schedule after spawning.
	 */
	public static final Reg.EntityHandle<CytavoTorexEntity> ENTITY_CURSED_TOREX = Cursed.REG.entity(
		"entity_cursed_torex",
		() -> EntityType.Builder.of(CytavoTorexEntity::new,MobCategory.MISC)
			.noLootTable()
			.fireImmune()
			.sized(20,40)
			.clientTrackingRange(63)
			.updateInterval(Integer.MAX_VALUE)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_cursed_torex")))
	);

	/**
	 * A tracking range of 0, together with the largest update interval, keeps what clients receive
	 * about this entity to a minimum.
	 */
	public static final Reg.EntityHandle<DigammaFalloutRain> ENTITY_DIGAMMA_FALLOUT_RAIN = Cursed.REG.entity(
		"entity_digamma_fallout_rain",
		() -> EntityType.Builder.of(DigammaFalloutRain::new,MobCategory.MISC)
			.noLootTable()
			.fireImmune()
			.sized(1.0f,1.0f)
			.clientTrackingRange(0)
			.updateInterval(Integer.MAX_VALUE)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_digamma_fallout_rain")))
	);

	public static final Reg.EntityHandle<EndothermicBlast> ENTITY_ENDOTHERMIC_BLAST = Cursed.REG.entity(
		"entity_endothermic_blast",
		() -> EntityType.Builder.of(EndothermicBlast::new,MobCategory.MISC)
			.noLootTable()
			.fireImmune()
			.sized(0.6f,1.8f)
			.clientTrackingRange(0)
			.updateInterval(Integer.MAX_VALUE)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_endothermic_blast")))
	);

	/**
	 * Unlike the other fallout and blast types, this one has a 4 by 20 box and is tracked from 10
	 * chunks.
	 */
	public static final Reg.EntityHandle<EndothermicFalloutRain> ENTITY_ENDOTHERMIC_FALLOUT_RAIN = Cursed.REG.entity(
		"entity_endothermic_fallout_rain",
		() -> EntityType.Builder.of(EndothermicFalloutRain::new,MobCategory.MISC)
			.noLootTable()
			.fireImmune()
			.sized(4.0f,20.0f)
			.clientTrackingRange(10)
			.updateInterval(Integer.MAX_VALUE)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_endothermic_fallout_rain")))
	);

	public static final Reg.EntityHandle<FolkvangrEntity> ENTITY_NUKE_FOLKVANGR = Cursed.REG.entity(
		"entity_nuke_folkvangr",
		() -> EntityType.Builder.of(FolkvangrEntity::new,MobCategory.MISC)
			.noLootTable()
			.fireImmune()
			.sized(1,1)
			.clientTrackingRange(0)
			.updateInterval(Integer.MAX_VALUE)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_nuke_folkvangr")))
	);

	/**
	 * Small fire-immune shrapnel that clients follow from 63 chunks with updates every tick.
	 */
	public static final Reg.EntityHandle<AbsorberShrapnelEntity> ENTITY_DFC_ABSORBER_SHRAPNEL = Cursed.REG.entity(
		"entity_dfc_absorber_shrapnel",
		() -> EntityType.Builder.of(AbsorberShrapnelEntity::new,MobCategory.MISC)
			.noLootTable()
			.fireImmune()
			.sized(0.45f,0.3f)
			.clientTrackingRange(63)
			.updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_dfc_absorber_shrapnel")))
	);

	/**
	 * This type and the debris below are not fire immune, unlike the explosion effects.
	 */
	public static final Reg.EntityHandle<AMRifleBeam> ENTITY_AM_BEAM = Cursed.REG.entity(
		"entity_am_beam",
		() -> EntityType.Builder.<AMRifleBeam>of(AMRifleBeam::new,MobCategory.MISC)
			.noLootTable()
			.sized(0.25f,0.25f)
			.clientTrackingRange(63)
			.updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_am_beam")))
	);

	public static final Reg.EntityHandle<PWRDebrisEntity> ENTITY_LWR_DEBRIS = Cursed.REG.entity(
		"entity_lwr_debris",
		() -> EntityType.Builder.<PWRDebrisEntity>of(PWRDebrisEntity::new,MobCategory.MISC)
			.noLootTable()
			.sized(0.5f,0.5f)
			.clientTrackingRange(63)
			.updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_lwr_debris")))
	);

	/**
	 * The only type with noSummon, which keeps it out of the summon command. Its box is a tenth of
	 * a block on each side.
	 */
	public static final Reg.EntityHandle<AnnihilationCubeEntity> ANNIHILATION_CUBE = Cursed.REG.entity(
		"annihilation_cube",
		() -> EntityType.Builder.of(AnnihilationCubeEntity::new,MobCategory.MISC)
			.noSummon()
			.noLootTable()
			.fireImmune()
			.sized(0.1f,0.1f)
			.clientTrackingRange(0)
			.updateInterval(Integer.MAX_VALUE)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:annihilation_cube")))
	);

	/**
	 * The missile has a 1.5 block box and is resynced every tick to clients up to 63 chunks away.
	 */
	public static final Reg.EntityHandle<CustomNukeMissileEntity> ENTITY_MISSILE_CUSTOMNUKE = Cursed.REG.entity(
		"entity_missile_customnuke",
		() -> EntityType.Builder.of(CustomNukeMissileEntity::new,MobCategory.MISC)
			.noLootTable()
			.fireImmune()
			.sized(1.5f,1.5f)
			.clientTrackingRange(63)
			.updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_missile_customnuke")))
	);

	/**
	 * The elevator cabin and its counterweight are neither fire immune nor summon-blocked. Their
	 * boxes are 2.25 by 2.5 and 1.5 by 3.0625.
	 */
	public static final Reg.EntityHandle<ElevatorCabinEntity> ENTITY_ELEVATOR = Cursed.REG.entity(
		"entity_elevator",
		() -> EntityType.Builder.of(ElevatorCabinEntity::new,MobCategory.MISC)
			.noLootTable()
			.sized(2.25f,2.5f)
			.clientTrackingRange(63)
			.updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_elevator")))
	);

	public static final Reg.EntityHandle<ElevatorWeightEntity> ENTITY_COUNTERWEIGHT = Cursed.REG.entity(
		"entity_counterweight",
		() -> EntityType.Builder.of(ElevatorWeightEntity::new,MobCategory.MISC)
			.noLootTable()
			.sized(1.5f,3.0625f)
			.clientTrackingRange(63)
			.updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_counterweight")))
	);

	public static final Reg.EntityHandle<RainbowEntity> ENTITY_RAINBOW = Cursed.REG.entity(
		"entity_rainbow",
		() -> EntityType.Builder.of(RainbowEntity::new,MobCategory.MISC)
			.noLootTable()
			.sized(0.5f,0.5f)
			.clientTrackingRange(63)
			.updateInterval(1)
			.build(ResourceKey.create(Registries.ENTITY_TYPE,Identifier.parse("cytavo:entity_rainbow")))
	);

	/**
	 * Private, since the class only holds static handles.
	 */
	private CursedEntities() {
	}
}
