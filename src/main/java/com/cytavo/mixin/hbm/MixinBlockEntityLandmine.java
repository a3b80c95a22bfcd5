/*
 * Adds a persisted player-placed flag to landmines and quiets their arming sound. The flag starts
 * false, is set once through cytavo$markPlayerPlaced, and is written and read under its own key,
 * so older saves load it as false. In playArmingCue, the float literal 3F is replaced by 0.5F.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.bomb.LandmineBlockEntity;
import com.cytavo.blocks.bomb.CursedLandmineState;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LandmineBlockEntity.class)
public abstract class MixinBlockEntityLandmine extends BlockEntity implements CursedLandmineState {
	@Unique private boolean cytavo$playerPlaced;

	protected MixinBlockEntityLandmine(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
	@Override
	public boolean cytavo$playerPlaced() { return cytavo$playerPlaced; }
	/**
	 * Idempotent: a second call returns early, so setChanged runs only on the false-to-true
	 * transition.
	 */
	@Override
	public void cytavo$markPlayerPlaced() {
		if (cytavo$playerPlaced) return;
		cytavo$playerPlaced = true;
		setChanged();
	}

	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void cytavo$save(ValueOutput out, CallbackInfo ci) {
		out.putBoolean("cytavoPlayerPlaced", cytavo$playerPlaced);
	}

	@Inject(method = "loadAdditional", at = @At("TAIL"))
	private void cytavo$load(ValueInput in, CallbackInfo ci) {
		cytavo$playerPlaced = in.getBooleanOr("cytavoPlayerPlaced", false);
	}

	/**
	 * Every 3F float constant in playArmingCue is replaced, not only a volume argument, and the
	 * method's own value of the constant is ignored.
	 */
	@ModifyConstant(
			method = "playArmingCue(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;)V",
			constant = @Constant(floatValue = 3F))
	private static float cytavo$primingVolume(float volume) {
		return 0.5F;
	}
}
