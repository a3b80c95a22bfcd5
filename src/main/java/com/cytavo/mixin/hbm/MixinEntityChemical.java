/*
 * Makes liquid concrete sprayed by a ChemicalEntity set into a concrete fluid block when the
 * entity hits a block on the server.
 */
package com.cytavo.mixin.hbm;

import com.hbm.entity.projectile.ChemicalEntity;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.util.ChunkUtil;
import com.cytavo.blocks.CursedBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChemicalEntity.class)
public abstract class MixinEntityChemical {
	@Inject(method="onImpact",at=@At("TAIL"),remap=false)
	private void cytavo$concrete(HitResult hitResult,CallbackInfo ci) {
		ChemicalEntity self = (ChemicalEntity)(Object)this;
		if (!(self.level() instanceof ServerLevel world)) return;
		if (hitResult.getType() == HitResult.Type.BLOCK && self.getChemType() == NTMFluids.LIQUID_CONCRETE) {
			BlockPos pos = self.blockPosition();
			// Uses the entity's own block position rather than the hit position; an unloaded chunk
			// yields null and nothing happens.
			BlockState old = ChunkUtil.blockStateIfLoaded(world,pos);
			if (old != null && old.canBeReplaced()) {
				// Flag 3 updates neighbours and sends the change to clients; the entity is
				// discarded only when the block was actually placed.
				world.setBlock(pos, CursedBlocks.CYTAVO_CONCRETE_FLUID.get().defaultBlockState(),3);
				self.discard();
			}
		}
	}
}
