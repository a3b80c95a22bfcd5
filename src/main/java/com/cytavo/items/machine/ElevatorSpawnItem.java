/*
 * Places elevator entities from an item in one of two modes, chosen by a constructor flag. Without
 * the flag, using the item in the air spawns a cabin near the player, tied to the pulley that
 * ElevatorLinks.above finds for that spot. With the flag, clicking a shaft block spawns a
 * counterweight tied to the pulley found one step along the shaft's facing. Both paths spawn only
 * on the server. Each attaches the entity to the pulley before adding it to the level and undoes
 * the attachment if adding fails. One item is used up per success unless the player has infinite
 * materials.
 */
package com.cytavo.items.machine;

import com.hbm.util.TooltipStyle;
import com.cytavo.blockentity.machine.elevator.ElevatorCabinData;
import com.cytavo.blockentity.machine.elevator.ElevatorLinks;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyBlockEntity;
import com.cytavo.blocks.machine.elevator.ElevatorPulleyBlock;
import com.cytavo.blocks.machine.elevator.ElevatorShaftBlock;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.logic.ElevatorCabinEntity;
import com.cytavo.entity.logic.ElevatorWeightEntity;
import com.cytavo.items.CursedDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns an elevator cabin below an {@link ElevatorPulleyBlockEntity}, or, in weight mode, a counterweight
 * beside an elevator shaft block.
 */
public final class ElevatorSpawnItem extends Item {
	/**
	 * True makes use pass and useOn spawn counterweights; false does the reverse.
	 */
	private final boolean weight;

	public ElevatorSpawnItem(boolean weight, Properties p) {
		super(p);
		this.weight = weight;
	}

	/**
	 * Only counterweight items may be stored inside container items.
	 */
	@Override
	public boolean canFitInsideContainerItems() { return this.weight; }

	/** Sends a red {@code item.cytavo.ev_spawn.error.<kind>} chat line to the player. */
	private static void error(final Player player, final String kind) {
		player.sendSystemMessage(Component.translatable("item.cytavo.ev_spawn.error." + kind).withStyle(ChatFormatting.RED));
	}

	@Override
	public InteractionResult use(final Level level, final Player player, final InteractionHand hand) {
		// Weight items do their work in useOn instead.
		if (this.weight)
			return InteractionResult.PASS;
		// The client reports success without spawning; the server does the real work.
		if (!(level instanceof ServerLevel server))
			return InteractionResult.SUCCESS;

		// 1.5 blocks ahead of the player horizontally, raised by half a block plus the vertical look component.
		final Vec3 forward = Vec3.directionFromRotation(0, player.getYRot()).scale(1.5);
		// Example: standing at feet height 64.0 and looking level (look y 0) gives 64.5, so block
		// 64; looking straight up (y 1) gives 65.5, so block 65; straight down gives 63.5, so
		// block 63.
		final BlockPos blockPos = BlockPos.containing(player.position().add(forward).add(0, 0.5 + player.getLookAngle().y, 0));
		final ElevatorPulleyBlockEntity pulley = ElevatorLinks.above(level, blockPos);
		if (pulley == null) {
			error(player, "pulley");
			return InteractionResult.FAIL;
		}
		final Direction facing = player.getDirection();
		// The player must face the same horizontal direction as the pulley.
		if (facing != pulley.getBlockState().getValue(ElevatorPulleyBlock.FACING)) {
			error(player, "direction");
			return InteractionResult.FAIL;
		}
		final ItemStack stack = player.getItemInHand(hand);
		final ElevatorCabinEntity cart = new ElevatorCabinEntity(CursedEntities.ENTITY_ELEVATOR.get(), level);
		cart.setPos(blockPos.getX() + 0.5, blockPos.getY() + 0.1, blockPos.getZ() + 0.5);
		// The cabin is turned opposite to the pulley's facing, toward the player.
		cart.setYRot(facing.toYRot() + 180);
		// Stacks without cabin data fall back to ElevatorCabinData.EMPTY.
		cart.configuration(stack.getOrDefault(CursedDataComponents.CABIN.get(), ElevatorCabinData.EMPTY));
		// A refused attach stops the spawn before the entity joins the level, and no item is used
		// up.
		if (!cart.attach(pulley)) {
			return InteractionResult.FAIL;
		}
		if (!server.addFreshEntity(cart)) {
			// The level rejected the entity, so its attachment is undone through releaseCabin and
			// the cabin is discarded.
			pulley.releaseCabin(cart.getUUID());
			cart.discard();
			return InteractionResult.FAIL;
		}
		// Players with infinite materials keep the item.
		if (!player.hasInfiniteMaterials())
			stack.shrink(1);
		return InteractionResult.SUCCESS;
	}

	@Override
	public InteractionResult useOn(final UseOnContext ctx) {
		if (!this.weight)
			return InteractionResult.PASS;
		final Level level = ctx.getLevel();
		final Player player = ctx.getPlayer();
		final BlockPos clicked = ctx.getClickedPos();
		final BlockState state = level.getBlockState(clicked);
		if (!(state.getBlock() instanceof ElevatorShaftBlock)) {
			// The error is sent only when not on the client, while both sides return FAIL.
			if (!level.isClientSide())
				error(player, "pulley");
			return InteractionResult.FAIL;
		}
		if (!(level instanceof ServerLevel server))
			return InteractionResult.SUCCESS;
		final Direction facing = state.getValue(ElevatorShaftBlock.FACING);
		// The pulley is looked up from the block one step along the shaft's facing, not from the
		// clicked block.
		final ElevatorPulleyBlockEntity pulley = ElevatorLinks.above(level, clicked.relative(facing));
		if (pulley == null) {
			error(player, "pulley");
			return InteractionResult.FAIL;
		}
		final ElevatorWeightEntity weightEntity = new ElevatorWeightEntity(CursedEntities.ENTITY_COUNTERWEIGHT.get(), level);
		// Centered in the shaft block, shifted 0.4 blocks against its facing.
		weightEntity.setPos(clicked.getX() + 0.5 - 0.4 * facing.getStepX(), clicked.getY(), clicked.getZ() + 0.5 - 0.4 * facing.getStepZ());
		// Rotated a quarter turn from the shaft's facing.
		weightEntity.setYRot(facing.toYRot() - 90);
		// As with cabins, a failed attach ends the spawn with nothing used up.
		if (!weightEntity.attach(pulley)) {
			return InteractionResult.FAIL;
		}
		if (!server.addFreshEntity(weightEntity)) {
			// The level rejected the counterweight, so its attachment is undone through
			// releaseWeight before discarding it.
			pulley.releaseWeight(weightEntity.getUUID());
			weightEntity.discard();
			return InteractionResult.FAIL;
		}
		if (!player.hasInfiniteMaterials())
			ctx.getItemInHand().shrink(1);
		return InteractionResult.SUCCESS;
	}

	@Override
	public void appendHoverText(final ItemStack stack, final TooltipContext ctx, final TooltipDisplay display, final Consumer<Component> lines, final TooltipFlag flag) {
		lines.accept(Component.translatable("trait.cytavo.machine.beta").withStyle(ChatFormatting.LIGHT_PURPLE));
		// Both modes show the beta trait line, but only cabin items add the multi-line
		// description.
		if (!this.weight) for (final Component description : TooltipStyle.lines(Component.translatable(this.getDescriptionId() + ".desc")))
			lines.accept(description);
	}
}
