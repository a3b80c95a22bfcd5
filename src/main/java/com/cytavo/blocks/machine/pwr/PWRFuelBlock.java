/*
 * Fuel-element block for a reactor column, where every cell can be clicked but all item handling
 * goes to the column's top cell. useItemOn and buildLookOverlay both call top() to find that cell
 * and read its PWRFuelBlockEntity, and they pass or return early when either is unavailable. An
 * empty slot 0 accepts any non-tool item that the entity allows, and a screwdriver pulls an
 * occupied slot out into the player's inventory. getTicker gives no ticker to states with STACKED
 * set.
 */
package com.cytavo.blocks.machine.pwr;

import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.ToolType;
import com.hbm.items.tool.ToolingItem;
import com.hbm.registration.Reg;
import com.hbm.sound.ModSounds;
import com.hbm.util.ChunkUtil;
import com.cytavo.blockentity.machine.pwr.PWRFuelBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.CytavoFuelTooltip;
import com.cytavo.items.machine.CytavoFuelItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** LWR fuel column: the column's top cell holds the element, the other cells forward to it. */
public final class PWRFuelBlock extends PWRColumnBlock {
	public PWRFuelBlock(BlockBehaviour.Properties properties, boolean modern) {
		super(properties, Kind.FUEL, modern);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		// Every cell gets a PWRFuelBlockEntity of the LWR_ELEMENT type, even though the
		// interactions below read only the one at the top cell.
		return new PWRFuelBlockEntity(CursedBlockEntities.LWR_ELEMENT.get(), pos, state);
	}

	@Override
	public MachineCaps caps() {
		// items = the element slot, fluidOut = extraction; selfProvided so the block entity's handlers are read
		// directly. Our useItemOn does the screwdriver/insert handover.
		return MachineCaps.of(CursedBlockEntities.LWR_ELEMENT).items().fluidOut().selfProvided();
	}

	@Override
	public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// States with STACKED set return no ticker, so they never tick, while all other states get
		// the shared Reg ticker for the current side.
		return state.getValue(STACKED) ? null : Reg.ticker(type, level.isClientSide());
	}

	@Override
	protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		// A null top means the column can't be resolved, and the click passes to other handlers.
		var top = top(level, pos);
		if (top == null) return InteractionResult.PASS;
		// If the top cell's block entity is missing or is not a fuel element, the interaction
		// passes and no item is taken.
		if (!(ChunkUtil.blockEntityIfLoaded(level, top) instanceof PWRFuelBlockEntity element)) return InteractionResult.PASS;
		ItemStack current = element.getItem(0);
		// An empty hand always passes, even when the slot is full, because removal needs a held
		// screwdriver.
		if (held.isEmpty()) return InteractionResult.PASS;
		if (current.isEmpty()) {
			// Tooling items are never inserted, so a screwdriver on an empty slot falls through to
			// PASS, as does any item that canPlaceItem rejects.
			if (!(held.getItem() instanceof ToolingItem) && element.canPlaceItem(0, held)) {
				// Only the server changes the slot, and both sides return SUCCESS so the client
				// shows the same outcome.
				if (!level.isClientSide()) {
					// copyAndClear moves the whole held stack, its count included, into slot 0 and
					// leaves the hand empty.
					element.setItem(0, held.copyAndClear());
					level.playSound(null, top, ModSounds.UPGRADE_PLUG.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
				}
				return InteractionResult.SUCCESS;
			}
		} else if (held.getItem() instanceof ToolingItem ti && ti.getToolType() == ToolType.SCREWDRIVER) {
			if (!level.isClientSide()) {
				ItemStack removed = element.removeItemNoUpdate(0);
				// Anything that doesn't fit in the inventory is dropped in the world rather than
				// lost.
				player.getInventory().placeItemBackInInventory(removed, Prediction.SERVER_ONLY);
				// Each removal costs the screwdriver one point of durability.
				held.hurtAndBreak(1, player, hand);
				level.playSound(null, top, ModSounds.LOCK_HANG.get(), SoundSource.BLOCKS, 0.85F, 1.0F);
				level.playSound(null, top, ModSounds.PIPE_PLACED.get(), SoundSource.BLOCKS, 0.65F, 0.8F);
			}
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	@Override
	public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
		var top = top(level, pos);
		if (top == null) return;
		if (!(ChunkUtil.blockEntityIfLoaded(level, top) instanceof PWRFuelBlockEntity element)) return;
		info.title(getName(), 0xFF55FF, 0x3F153F);
		ItemStack fuel = element.getItem(0);
		if (fuel.isEmpty()) info.row(Component.translatable("tile.lwr_element.overlay.empty"));
		else {
			info.row(fuel.getHoverName()); // a renamed stack in the slot shows its custom name
			// Fuel-rod items add their tooltip lines straight into the overlay as extra rows.
			if (fuel.getItem() instanceof CytavoFuelItem rod) CytavoFuelTooltip.append(rod, fuel, info::row);
		}
		info.row(element.statusText());
		// A recovery hint is added in orange only while the element reports that a rescue is
		// available.
		if (element.rescueAvailable()) info.row(Component.translatable("cytavo.pwr.recovery.drain"), 0xFFAA00);
	}
}
