/*
 * Handles a player's item use on a DFC machine: a ready target designator retargets it, and a
 * fluid identifier for either of two cold coolants swaps its coolant. Both branches return SUCCESS
 * on client and server alike, but only the server changes state, plays sounds or sends messages.
 * Any other case passes with TRY_WITH_EMPTY_HAND.
 */
package com.cytavo.blockentity.machine.dfc;

import com.hbm.api.item.TargetDesignator;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.sound.CursedSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;

public final class DfcInteractions {
	private DfcInteractions() {}

	public static InteractionResult use(Level level, BlockPos position, Player player, ItemStack stack) {
		// Sneaking or a disabled DFC always passes, so no branch below runs.
		if (!DfcRuntimeData.enabled() || player.isSecondaryUseActive()) {
			return InteractionResult.TRY_WITH_EMPTY_HAND;
		}
		BlockEntity machine = level.getBlockEntity(position);
		if (stack.getItem() instanceof TargetDesignator designator && designator.isReady(stack) && machine instanceof DfcTarget target) {
			// Y comes from the designator stack's own component and defaults to 0.
			BlockPos destination = new BlockPos(designator.getTargetX(stack),
				stack.getOrDefault(CursedDataComponents.TARGET_Y.get(), 0),
				designator.getTargetZ(stack));
			if (!level.isClientSide()) {
				// Targeting the machine's own position is refused and plays the deny sound
				// instead.
				if (!destination.equals(position)) target.dfc$target(destination);
				level.playSound(null, position,
					destination.equals(position) ? CursedSounds.BUTTON_DENY.get() : CursedSounds.BUTTON_ACCEPT.get(),
					SoundSource.BLOCKS, 1f, 1f);
			}
			return InteractionResult.SUCCESS;
		}
		if (stack.getItem() instanceof FluidIdentifierItem) {
			Fluid fluid = NTMFluidProperties.kindOf(stack.getOrDefault(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY).primary());
			// Only cryogel and cold perfluoromethyl are accepted; any other identifier passes.
			if (fluid != NTMFluids.CRYOGEL && fluid != NTMFluids.PERFLUOROMETHYL_COLD) return InteractionResult.TRY_WITH_EMPTY_HAND;
			final FluidTankNTM input;
			final FluidTankNTM exhaust;
			if (machine instanceof DfcEmitterBlockEntity emitter) {
				input = emitter.tank;
				exhaust = emitter.dfc$exhaust();
			} else if (machine instanceof DfcReceiverBlockEntity receiver) {
				input = receiver.tank;
				exhaust = receiver.dfc$exhaust();
			} else {
				return InteractionResult.TRY_WITH_EMPTY_HAND;
			}
			// Choosing the coolant already loaded passes, so the tanks are not emptied.
			if (input.getTankType() == fluid) return InteractionResult.TRY_WITH_EMPTY_HAND;
			if (!level.isClientSide()) {
				// Both tanks are emptied before retyping, so any fluid in them is discarded.
				input.setFill(0);
				exhaust.setFill(0);
				input.setTankType(fluid);
				// The exhaust takes the hot partner of the chosen coolant: pyrogel for cryogel,
				// hot perfluoromethyl otherwise.
				exhaust.setTankType(fluid == NTMFluids.CRYOGEL ? CursedFluids.pyrogel() : NTMFluids.PERFLUOROMETHYL_HOT);
				machine.setChanged();
				player.sendSystemMessage(Component.translatable("desc.cytavo.dfc.coolant_changed",
					NTMFluidProperties.getDisplayName(fluid)).withStyle(ChatFormatting.YELLOW));
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.TRY_WITH_EMPTY_HAND;
	}
}
