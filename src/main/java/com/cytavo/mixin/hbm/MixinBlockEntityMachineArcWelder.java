/*
 * Adds a wet-conditions hazard to the arc welder. After each server tick, while the welder is
 * making progress and either water nearby is reported through the setter or rain falls on the
 * sampled spot, it deals 4 electricity damage to every entity in a 4-block cube centred on the
 * machine. With that same condition, it calls WelderFire.spread with a 1-in-50 chance per tick.
 * The rain check is refreshed only on the ticks that TickPhase.every selects for a 50-tick period,
 * so between samples the last result is reused.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.blockentity.processing.ArcWelderBlockEntity;
import com.hbm.lib.ModDamageTypes;
import com.hbm.util.TickPhase;
import com.cytavo.blockentity.machine.WelderFire;
import com.cytavo.blockentity.machine.WetWelder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ArcWelderBlockEntity.class, remap = false)
abstract class MixinBlockEntityMachineArcWelder extends MachineBlockEntity implements WetWelder {
	protected MixinBlockEntityMachineArcWelder(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots) { super(type, pos, state, slots); }
	/**
	 * Set only through the cytavo$waterNearby setter; this class never computes it.
	 */
	@Unique private boolean cytavo$water;
	/**
	 * Cached rain state from the last sample; it stays false until the first sampled tick.
	 */
	@Unique private boolean cytavo$rain;

	@Inject(method = "tickServer", at = @At("TAIL"))
	private void cytavo$wetHazard(CallbackInfo ci) {
		ServerLevel level = (ServerLevel)this.level;
		// The sample is taken two blocks above the welder, not at the welder's own block.
		if (TickPhase.every(this, 50L))
			cytavo$rain = level.isRainingAt(worldPosition.above(2));
		if (((ArcWelderBlockEntity)(Object)this).progress > 0 && (cytavo$water || cytavo$rain)) {
			DamageSource damage = level.damageSources().source(ModDamageTypes.ELECTRICITY);
			// Passing a null entity excludes no one, so every entity in the box is hit, with no
			// filter on entity type.
			for (Entity entity : level.getEntities(
					(Entity)null, AABB.ofSize(Vec3.atCenterOf(worldPosition), 4D, 4D, 4D)))
				entity.hurtServer(level, damage, 4F);
			// Fire spread is rolled on every hazardous tick, about once per 50 such ticks.
			if (level.getRandom().nextInt(50) == 0)
				WelderFire.spread(level, worldPosition);
		}
	}

	@Override
	public boolean cytavo$waterNearby() { return cytavo$water; }

	@Override
	public void cytavo$waterNearby(boolean value) { cytavo$water = value; }
}
