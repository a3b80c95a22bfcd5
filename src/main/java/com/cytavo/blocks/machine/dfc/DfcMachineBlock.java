/*
 * Provides one block class for four DFC machine pieces, with the Kind given at construction
 * choosing which block entity newBlockEntity creates and which ports caps declares. The block
 * state holds only a facing, which is set on placement and kept consistent by rotate and mirror.
 * Clicks with an item go to DfcInteractions, and bare-hand clicks open the block entity's menu.
 * The scanner overlay comes from DfcLookInfo. The menu, geometry and port answers read
 * DfcRuntimeData.enabled() on every call, so they follow the live-DFC setting at that moment
 * rather than at construction.
 */
package com.cytavo.blocks.machine.dfc;

import com.hbm.blocks.SectionGeometryProvider;
import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.inventory.BlockMenus;
import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.CreativeEmitterBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcInteractions;
import com.cytavo.blockentity.machine.dfc.DfcLookInfo;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.machine.dfc.ReinforcedAbsorberBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/// One of the four DFC machine pieces — reinforced absorber, core exchanger,
/// creative emitter, core pulser. One parametrised block class with four
/// instances, discriminated by its [Kind] in [#newBlockEntity].
///
/// A single block with a facing; the use gate is AND(not sneaking, live DFC).
public final class DfcMachineBlock extends Block implements TickingEntityBlock, CapabilityBlock, SectionGeometryProvider, LookOverlayProvider {
	/**
	 * Each constant maps to one block entity class in newBlockEntity and one block entity type in
	 * both switches of caps. Those are exhaustive switch expressions with no default, so a new
	 * constant will not compile until every switch handles it.
	 */
	public enum Kind { REINFORCED, EXCHANGER, CREATIVE, PULSER }

	/**
	 * Fixed for the life of the instance; it is the only field that tells the four registered
	 * blocks apart.
	 */
	private final Kind kind;

	public DfcMachineBlock(Kind kind, BlockBehaviour.Properties props) {
		super(props);
		this.kind = kind;
		// NORTH is only the fallback; getStateForPlacement replaces it whenever the block is
		// placed from a context.
		registerDefaultState(stateDefinition.any().setValue(CoreComponentBlock.FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		// FACING must be added here; without it the setValue calls in the constructor and
		// placement would throw, because the state has no such property.
		builder.add(CoreComponentBlock.FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext ctx) {
		// The facing points back toward the placer and can be vertical. For example, a player
		// looking north places the piece facing SOUTH, and a player looking straight down places
		// it facing UP.
		return defaultBlockState().setValue(CoreComponentBlock.FACING, ctx.getNearestLookingDirection().getOpposite());
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		// Rotation.rotate leaves UP and DOWN unchanged, so only horizontal facings turn.
		return state.setValue(CoreComponentBlock.FACING, rotation.rotate(state.getValue(CoreComponentBlock.FACING)));
	}

	@Override
	protected BlockState mirror(BlockState state, Mirror mirror) {
		// The mirror becomes a rotation for the current facing. For example, LEFT_RIGHT on a
		// NORTH-facing piece gives CLOCKWISE_180 and so SOUTH, while on an EAST-facing piece it
		// gives NONE.
		return state.rotate(mirror.getRotation(state.getValue(CoreComponentBlock.FACING)));
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return switch (kind) {
			case REINFORCED -> new ReinforcedAbsorberBlockEntity(pos, state);
			case EXCHANGER -> new CoreExchangerBlockEntity(pos, state);
			case CREATIVE -> new CreativeEmitterBlockEntity(pos, state);
			case PULSER -> new CorePulserBlockEntity(pos, state);
		};
	}

	// ── Right-click ───
	//
	// Item use is handed to DfcInteractions; bare-hand use opens the GUI in
	// [#useWithoutItem] while live DFC is enabled.

	@Override
	protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level world, BlockPos pos,
	                                      Player player, InteractionHand hand, BlockHitResult hit) {
		// Every held-item click, sneaking or not and whether or not live DFC is on, is handed over
		// as is; the returned result decides whether vanilla goes on to useWithoutItem.
		return DfcInteractions.use(world, pos, player, stack);
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level world, BlockPos pos,
	                                           Player player, BlockHitResult hit) {
		// Sneaking or disabled live DFC returns PASS, so the click falls through to normal item or
		// placement handling.
		if (!player.isSecondaryUseActive() && DfcRuntimeData.enabled()) {
			// The menu opens only on the server, and only if the block entity implements
			// MenuProvider; otherwise the click still counts as handled.
			if (!world.isClientSide() && world.getBlockEntity(pos) instanceof MenuProvider gui)
				BlockMenus.open(player, gui);
			// Both sides return SUCCESS, so the client swings the arm even though only the server
			// opens the menu.
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}

	// ── LookOverlayProvider (scanner) ──────
	@Override
	public void buildLookOverlay(Level world, BlockPos pos, LookOverlay info) {
		DfcLookInfo.populate(world, pos, info);
	}

	// The geometry depends on runtime state only while live DFC is enabled.
	@Override
	public boolean contextualGeometry() {
		// Re-read on each call, so toggling live DFC changes the answer without replacing the
		// block.
		return DfcRuntimeData.enabled();
	}

	// ── Capabilities ────
	//
	// Without live DFC the pieces declare no ports; otherwise each kind declares
	// its own power, fluid and item ports.
	@Override
	public MachineCaps caps() {
		// With live DFC off, each kind still registers its block entity type but with no power,
		// fluid or item ports.
		if (!DfcRuntimeData.enabled()) {
			return switch (kind) {
				case REINFORCED -> MachineCaps.of(CursedBlockEntities.DFC_REINFORCED);
				case EXCHANGER -> MachineCaps.of(CursedBlockEntities.DFC_EXCHANGER);
				case CREATIVE -> MachineCaps.of(CursedBlockEntities.DFC_CEMITTER);
				case PULSER -> MachineCaps.of(CursedBlockEntities.DFC_PULSER);
			};
		}
		return switch (kind) {
			// Only the reinforced absorber outputs power. The exchanger is the only kind with item
			// handling and takes no power, while the creative emitter and pulser accept power and
			// the pulser has no fluid ports.
			case REINFORCED -> MachineCaps.of(CursedBlockEntities.DFC_REINFORCED).powerOut().fluidIn().fluidOut().fe();
			case EXCHANGER -> MachineCaps.of(CursedBlockEntities.DFC_EXCHANGER).fluidIn().fluidOut().items();
			case CREATIVE -> MachineCaps.of(CursedBlockEntities.DFC_CEMITTER).powerIn().fluidIn().fluidOut().fe();
			case PULSER -> MachineCaps.of(CursedBlockEntities.DFC_PULSER).powerIn().fe();
		};
	}
}
