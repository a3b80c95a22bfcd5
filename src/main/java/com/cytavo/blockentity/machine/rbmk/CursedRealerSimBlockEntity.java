package com.cytavo.blockentity.machine.rbmk;

import com.hbm.blockentity.machine.rbmk.RBMKRodReaSimBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/// Realer-sim RBMK rod with its own block entity type.
public final class CursedRealerSimBlockEntity extends RBMKRodReaSimBlockEntity {

	public CursedRealerSimBlockEntity(BlockPos pos, BlockState state) {
		super(CursedBlockEntities.RBMK_REALERSIM.get(), pos, state);
	}

	/** Splits flux into randomly directed horizontal rays, each carrying three quarters of it. */
	public void spreadFlux(double flux , double fluxRatio) {
		// Zero flux spawns no rays; any other value, negative included, does.
		if (flux == 0D) return;
		// Each ray carries .75 of flux, so the total grows with the count: the default 6 rays emit
		// 4.5 times the input.
		int streams = CursedRBMKData.streamCount();
		for (int i = 0; i < streams; i++) {
			// The angle is uniform over a full turn, and yRot keeps the ray horizontal.
			float angle = (float)(Math.PI * 2D * level.getRandom().nextDouble());
			queue(new RealerSimRay(this , new Vec3(1 , 0 , 0).yRot(angle) , flux * .75D , fluxRatio));
		}
	}

	@Override
	protected Component getDefaultName() { return Component.translatable("block.cytavo.rbmk_rod_realersim"); }
}
