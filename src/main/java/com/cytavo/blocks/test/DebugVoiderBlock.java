/*
 * A test block whose entity takes fluid input and lets a fluid identifier item choose the fluid it
 * selects. Using the block with such an item sets that selection on the server. The look overlay
 * shows the buffer's fluid type, the last fill amount and Integer.MAX_VALUE.
 */
package com.cytavo.blocks.test;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.machine.FluidIdentifierItem;
import com.cytavo.blockentity.DebugVoiderBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class DebugVoiderBlock extends Block implements TickingEntityBlock, CapabilityBlock,
		LookOverlayProvider {
	public DebugVoiderBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DebugVoiderBlockEntity(pos, state);
	}

	@Override
	public MachineCaps caps() {
		// Only fluid input is declared, and unlike the test source and tank it is not marked
		// selfProvided.
		return MachineCaps.of(CursedBlockEntities.TEST_FLUID_VOIDER).fluidIn();
	}

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// Any other item returns PASS, leaving the interaction to the item and the rest of the
		// game.
		if (!(stack.getItem() instanceof FluidIdentifierItem))
			return InteractionResult.PASS;
		// The selection is changed only on the server; an identifier without the component falls
		// back to FluidIdentifierData.EMPTY and selects its primary. The client still returns
		// SUCCESS.
		if (!level.isClientSide()) {
			((DebugVoiderBlockEntity) level.getBlockEntity(pos)).select(stack.getOrDefault(
					ModDataComponents.FLUID_IDENTIFIER.get(),
					FluidIdentifierData.EMPTY).primary());
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
		// The cast assumes a DebugVoiderBlockEntity at pos; anything else there throws before the
		// overlay is built.
		DebugVoiderBlockEntity entity = (DebugVoiderBlockEntity) level.getBlockEntity(pos);
		info.title(getName(), 0xffff55, 0x3f3f15);
		// The third argument is the fixed Integer.MAX_VALUE, printed next to lastFill on every
		// call.
		info.row(Component.translatable("overlay.cytavo.debug.voider",
				NTMFluidProperties.getDisplayName(entity.buffer.getTankType()),
				entity.lastFill,
				Integer.MAX_VALUE));
	}
}
