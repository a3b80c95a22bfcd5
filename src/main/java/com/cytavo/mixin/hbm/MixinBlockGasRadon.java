/*
 * Replaces the radon gas block's contact effect with a radiation dose for living entities, applied
 * only on the server and only when a config switch is on.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.gas.RadonGasBlock;
import com.hbm.handler.ArmorUtil;
import com.hbm.hazard.Exposure;
import com.hbm.util.ArmorRegistry;
import com.hbm.util.ContaminationUtil;
import com.cytavo.hazard.CursedHazardData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RadonGasBlock.class)
public abstract class MixinBlockGasRadon {
	@Inject(method = "entityInside", at = @At("HEAD"), cancellable = true)
	private void cytavo$contact(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean precise, CallbackInfo callback) {
		// Cancelling first means the original entityInside never runs, on either side, whatever
		// the later checks decide.
		callback.cancel();
		if (level.isClientSide())
			return;
		if (entity instanceof LivingEntity living) {
			// With CursedHazardData.ENABLE_RADON off, contact has no effect at all.
			if (CursedHazardData.ENABLE_RADON.get()) {
				// A head item rated for fine particles takes one point of filter damage, and the
				// wearer still gets 0.05 contamination of the CREATIVE type. Without such an item
				// the same 0.05 is applied as RAD_BYPASS.
				if (ArmorRegistry.hasProtection(living, EquipmentSlot.HEAD, Exposure.PARTICLE_FINE)) {
					ArmorUtil.damageGasMaskFilter(living, 1);
					ContaminationUtil.contaminate(living, ContaminationUtil.HazardType.RADIATION, ContaminationUtil.ContaminationType.CREATIVE, 0.05F);
				} else {
					ContaminationUtil.contaminate(living, ContaminationUtil.HazardType.RADIATION, ContaminationUtil.ContaminationType.RAD_BYPASS, 0.05F);
				}
			}
		}
	}
}
