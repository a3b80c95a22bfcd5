/*
 * Hides the chemical plant's animated parts once its block state marks it destroyed.
 * updateMovingParts is intercepted to make every moving-part instance and the fluid invisible and
 * to skip the normal animation. collectCrumblingInstances is also skipped, so no crumbling
 * instances are handed on for those hidden parts.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.processing.ChemicalPlantBlockEntity;
import com.hbm.client.render.flywheel.ChemicalPlantVisual;
import com.cytavo.blockentity.machine.Firestorm;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.instance.UvTransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChemicalPlantVisual.class, remap = false)
public abstract class MixinChemicalPlantVisual extends AbstractBoundedBlockEntityVisual<ChemicalPlantBlockEntity> implements CulledDynamicVisual {
	/**
	 * Shadowed so the injected code can reach the target's moving-part instances and its fluid
	 * instance.
	 */
	@Shadow
	@Final
	private TransformedInstance[] instances;
	@Shadow
	@Final
	private UvTransformedInstance fluid;

	protected MixinChemicalPlantVisual(VisualizationContext context, ChemicalPlantBlockEntity entity, float partialTick) {
		super(context, entity, partialTick);
	}

	@Inject(method = "updateMovingParts", at = @At("HEAD"), cancellable = true)
	private void cytavo$wreck(float partialTick, CallbackInfo callback) {
		// getValue requires the plant's block state to carry Firestorm.DESTROYED. When the value
		// is false, the original animation runs untouched.
		if (!blockEntity.getBlockState().getValue(Firestorm.DESTROYED))
			return;

		// Parts are hidden on every update while destroyed, before the original method can
		// reposition or show anything.
		for (TransformedInstance instance : this.instances) {
			instance.setVisible(false);
		}
		this.fluid.setVisible(false);
		callback.cancel();
	}

	@Inject(method = "collectCrumblingInstances", at = @At("HEAD"), cancellable = true)
	private void cytavo$hiddenParts(Consumer<Instance> consumer, CallbackInfo callback) {
		// Nothing is passed to the consumer for a destroyed plant, which keeps it consistent with
		// the parts hidden above.
		if (blockEntity.getBlockState().getValue(Firestorm.DESTROYED))
			callback.cancel();
	}
}
