/*
 * After neighbour shape updates on a client level, calls appearance on the section geometry index
 * with the chunk column that holds the position. Shifting by 4 turns block coordinates into chunk
 * coordinates and floors negatives, so x = 35 gives 2 and x = -1 gives -1. Server-side levels are
 * ignored.
 */
package com.cytavo.mixin;

import com.hbm.interfaces.injected.ClientLevelExtension;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class MixinBlockStateBase {
	@Inject(method = "updateNeighbourShapes(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/core/BlockPos;II)V", at = @At("RETURN"))
	private void cytavo$contextualRoof(LevelAccessor level, BlockPos pos, int flags, int limit, CallbackInfo ci) {
		if (level instanceof ClientLevel client)
			((ClientLevelExtension) client).hbm$sectionGeometryIndex().appearance(pos.getX() >> 4, pos.getZ() >> 4);
	}
}
