/*
 * Changes DFC component blocks while the DFC runtime is enabled. Explosion resistance becomes 30,
 * geometry is reported as contextual, and emitters and receivers gain a fluid output in their
 * machine capabilities. Whether or not the runtime is on, using an item on the block goes to
 * DfcInteractions, and the look overlay is filled by DfcLookInfo. The kind field, shadowed from
 * the block, decides which components get the fluid output.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blocks.SectionGeometryProvider;
import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.cytavo.blockentity.machine.dfc.DfcInteractions;
import com.cytavo.blockentity.machine.dfc.DfcLookInfo;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CoreComponentBlock.class,remap = false)
public abstract class MixinCoreComponent extends Block implements SectionGeometryProvider, LookOverlayProvider {
	@Shadow @Final private CoreComponentBlock.Kind kind;
	@Override
	public float getExplosionResistance() {
		// With the runtime off, the inherited resistance is used unchanged.
		return DfcRuntimeData.enabled() ? 30f : super.getExplosionResistance();
	}
	public void buildLookOverlay(Level world, BlockPos pos, LookOverlay overlay) {
		DfcLookInfo.populate(world, pos, overlay);
	}
	public boolean contextualGeometry() {
		return DfcRuntimeData.enabled();
	}
	protected MixinCoreComponent(BlockBehaviour.Properties properties) {super(properties);}

	@Override
	protected InteractionResult useItemOn(
		ItemStack stack, BlockState state, Level level,
		BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit
	) {
		// Replaces the block's item interaction outright, and whatever DfcInteractions returns
		// becomes the result for every kind of component.
		return DfcInteractions.use(level,pos,player,stack);
	}

	/**
	 * Runs at RETURN so the base capabilities are built first, and fluidOut is applied to the
	 * value the base method returned.
	 */
	@Inject(method = "caps", at = @At("RETURN"), cancellable = true)
	private void cytavo$exhaust(CallbackInfoReturnable<MachineCaps> ci) {
		// Emitters and receivers also expose a fluid output while the DFC runtime is enabled.
		if (DfcRuntimeData.enabled() && (kind == CoreComponentBlock.Kind.EMITTER || kind == CoreComponentBlock.Kind.RECEIVER))
			ci.setReturnValue(ci.getReturnValue().fluidOut());
	}
}
