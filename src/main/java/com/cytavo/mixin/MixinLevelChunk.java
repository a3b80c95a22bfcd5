/*
 * After each chunk block change on a server level, tells several machine assembly, link and index
 * handlers about the changed position, and tells the fluorescent light column handler when the
 * change flips between air and non-air. setBlockState returns the previous state; a null return,
 * or a return identical to the new state, means no change, and then neither hook notifies.
 */
package com.cytavo.mixin;

import com.cytavo.blockentity.FluorescentLightColumns;
import com.cytavo.blockentity.machine.SlopAssembly;
import com.cytavo.blockentity.machine.WelderWetness;
import com.cytavo.blockentity.machine.ams.AMSLinks;
import com.cytavo.blockentity.machine.apr.APRAssembly;
import com.cytavo.blockentity.machine.pwr.PWRGeometryIndex;
import com.cytavo.handler.seismic.SeismicWorldState;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LevelChunk.class)
public abstract class MixinLevelChunk {
	@Inject(method = "setBlockState", at = @At("RETURN"))
	private void cytavo$reactorGeometry(BlockPos position, BlockState state, int flags, CallbackInfoReturnable<BlockState> result) {
		// Compares by identity, so an old state that is the very same instance as the new one
		// counts as no change.
		if (result.getReturnValue() != null && result.getReturnValue() != state) {
			if (((LevelChunk)(Object)this).getLevel() instanceof ServerLevel level) {
				APRAssembly.changed(level, position);
				AMSLinks.changed(level, position);
				SlopAssembly.changed(level, position);
				PWRGeometryIndex.changed(level, position);
				// The welder handler gets both the previous and the new state.
				WelderWetness.changed(level, position, result.getReturnValue(), state);
				// A block placed while the ground shakes gets its support checked.
				if (!state.isAir()) SeismicWorldState.placed(level, position);
			}
		}
	}

	@Inject(method = "setBlockState", at = @At("RETURN"))
	private void cytavo$lightColumn(BlockPos pos, BlockState state, int flags, CallbackInfoReturnable<BlockState> result) {
		BlockState old = result.getReturnValue();
		// Stone replaced by dirt notifies nothing; air replaced by glass, or glass broken to air,
		// notifies the column handler.
		if (old != null && old.isAir() != state.isAir() && ((LevelChunk)(Object)this).getLevel() instanceof ServerLevel level)
			FluorescentLightColumns.changed(level, pos);
	}
}
