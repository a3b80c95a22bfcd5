/*
 * Defines the flow gauge, a duct segment whose block entity is a DuctGaugeBlockEntity. A
 * screwdriver use on the server sends the gauge's data to the player and then opens its menu, and
 * the look overlay appends its flow per second. restoreNode exposes the inherited createNodes so
 * code outside the class can rebuild the node.
 */
package com.cytavo.blocks.network;

import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.ToolType;
import com.hbm.inventory.BlockMenus;
import com.hbm.items.tool.ToolingItem;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A duct segment that measures the flow through it. */
public final class DuctGaugeBlock extends DuctEquipmentBlock {

	public DuctGaugeBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DuctGaugeBlockEntity(pos, state);
	}

	/** A screwdriver opens the gauge's menu. */
	@Override
	protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos, Player player,
	                                      InteractionHand hand, BlockHitResult hit) {
		// Any other item passes, leaving the use to other handlers.
		if (!(held.getItem() instanceof ToolingItem tool) || tool.getToolType() != ToolType.SCREWDRIVER)
			return InteractionResult.PASS;
		// The client and spectators still return SUCCESS below but open nothing.
		if (level instanceof ServerLevel server && !player.isSpectator()) {
			// The cast assumes the block entity at pos is the gauge; the sync is sent before the
			// menu opens.
			final var gauge = (DuctGaugeBlockEntity) server.getBlockEntity(pos);
			gauge.syncTo((ServerPlayer) player);
			BlockMenus.open(player, gauge);
		}
		return InteractionResult.SUCCESS;
	}

	/** Adds the gauge's flow per second to the overlay. */
	@Override
	public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
		super.buildLookOverlay(level, pos, info);
		// The cast assumes the gauge block entity is present at pos on the side building the
		// overlay.
		final var gauge = (DuctGaugeBlockEntity) level.getBlockEntity(pos);
		info.row(Component.translatable("gui.cytavo.fluid_duct_gauge.rate", gauge.flowPerSecond()));
	}

	public void restoreNode(ServerLevel level, BlockPos pos, BlockState state) {
		createNodes(level, pos, state);
	}
}
