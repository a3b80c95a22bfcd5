/*
 * Replaces the dense radon block's contact effect. On the server, with
 * CursedHazardData.ENABLE_RADON on, a living entity either wears down its mask filter or takes
 * radiation.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.gas.DenseRadonGasBlock;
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

@Mixin(DenseRadonGasBlock.class)
public abstract class MixinBlockGasRadonDense {
	@Inject(method = "entityInside", at = @At("HEAD"), cancellable = true)
	private void cytavo$contact(BlockState state, Level level, BlockPos pos, Entity entity, InsideBlockEffectApplier applier, boolean precise, CallbackInfo callback) {
		// Cancelled unconditionally at the head, so the original effect is replaced even on the
		// client and when the config is off.
		callback.cancel();
		if (level.isClientSide())
			return;
		if (entity instanceof LivingEntity living) {
			if (CursedHazardData.ENABLE_RADON.get()) {
				// Protected heads take two points of filter damage and no contamination.
				// Unprotected entities get 0.5 as RAD_BYPASS, ten times the plain radon block's
				// dose.
				if (ArmorRegistry.hasProtection(living, EquipmentSlot.HEAD, Exposure.PARTICLE_FINE)) {
					ArmorUtil.damageGasMaskFilter(living,2);
				} else {
					ContaminationUtil.contaminate(living, ContaminationUtil.HazardType.RADIATION, ContaminationUtil.ContaminationType.RAD_BYPASS, 0.5D);
				}
			}
		}

	}
}
