/*
 * stepOn gives living entities a radiation effect scaled by the CONTAMINATION grade inherited from
 * CursedWasteBlock, then always runs the base stepOn.
 */
package com.cytavo.blocks.generic;

import com.hbm.potion.HbmPotion;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Contaminated stone-like waste (the kinds with one item per grade): living things that walk on
 * it are irradiated by its contamination grade. Grade 0 is harmless.
 */
public final class CursedWasteHazardBlock extends CursedWasteBlock {
	public CursedWasteHazardBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
		// Grade 4 gives amplifier 4 but grade 5 gives 10, a jump rather than a step.
		int grade = state.getValue(CONTAMINATION);
		// Effects are applied on the server only. 600 ticks of radiation; the amplifier is the
		// grade up to 4 and doubles from grade 5, so grade 6 gives 12.
		if (!level.isClientSide() && grade > 0 && entity instanceof LivingEntity living)
			living.addEffect(new MobEffectInstance(HbmPotion.radiation(), 600, grade < 5 ? grade : grade * 2));
		// The base behaviour runs for every entity and grade, on both sides.
		super.stepOn(level, pos, state, entity);
	}
}
