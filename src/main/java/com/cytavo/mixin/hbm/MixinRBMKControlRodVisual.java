/*
 * Adds jump-replay control to the control rod's Flywheel visual. A replay flag set through
 * cursed$jumpReplay decides whether the lid instance is hidden. After every updateMovingParts, the
 * lid is made invisible while the block entity reports a positive jump height and no replay is
 * active; otherwise it is visible.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.rbmk.RBMKControlBlockEntity;
import com.hbm.client.render.flywheel.RBMKControlRodVisual;
import com.cytavo.client.RBMKJumpReplay;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RBMKControlRodVisual.class)
public abstract class MixinRBMKControlRodVisual extends AbstractBoundedBlockEntityVisual<RBMKControlBlockEntity> implements RBMKJumpReplay, CulledDynamicVisual {
	@Shadow @Nullable
	private TransformedInstance lid;
	@Unique
	private boolean cursed$replay;

	protected MixinRBMKControlRodVisual(VisualizationContext context, RBMKControlBlockEntity owner, float partialTick) {
		super(context, owner, partialTick);
	}

	@Override
	public void cursed$jumpReplay(boolean replay) {
		cursed$replay = replay;
	}

	@Override
	public boolean cursed$skipJumpDraw() {
		// With a jump height of 1.5 and replay false, the draw is skipped. The same height with
		// replay true draws normally, and so does a height of 0.
		return !cursed$replay && blockEntity.cursed$jumpHeight() > 0;
	}

	@Inject(method = "updateMovingParts",at = @At("RETURN"),remap = false)
	private void cursed$suppressOrdinary(float partialTick, CallbackInfo callback) {
		// The lid is nullable, so the visibility change is skipped when no lid instance exists.
		if (lid != null)
			lid.setVisible(!cursed$skipJumpDraw());
	}
}
