/*
 * Adds a jump height and a replay flag to the control rod render state through RBMKJumpState.
 * cursed$skipJumpDraw is true only while the height is positive and replay is off, the same rule
 * the Flywheel visual applies to its lid.
 */
package com.cytavo.mixin.hbm;

import com.hbm.client.render.RBMKControlRodRenderer;
import com.cytavo.client.RBMKJumpState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(RBMKControlRodRenderer.State.class)
public abstract class MixinRenderRBMKControlRodState implements RBMKJumpState {
	@Unique
	private boolean cursed$replay;
	@Unique
	private double cursed$jump;

	@Override
	public void cursed$jumpHeight(double height) {
		cursed$jump = height;
	}

	@Override
	public void cursed$jumpReplay(boolean replay) {
		cursed$replay = replay;
	}

	@Override
	public boolean cursed$skipJumpDraw() {
		return !cursed$replay && cursed$jump > 0;
	}
}
