/*
 * Core block of a multiblock wind turbine that creates WindTurbineBlockEntity and keeps a
 * per-level site registry, WindTurbineSites, in step with it. A site is added when the block is
 * placed and again whenever its block entity loads, and dropped when the block is removed. On a
 * server, placementClear rejects a new core near any registered site. Right-clicking the core,
 * empty-handed or with an item, goes through refill, which checks whether the main-hand stack can
 * supply lubricant before the server loads it into the lube tank and syncs. The look overlay reads
 * lubricant, generated power and obstruction from the same block entity.
 */
package com.cytavo.blocks.machine;

import com.hbm.blocks.TickingEntityBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.handler.ArmorModHandler;
import com.hbm.interfaces.LookOverlay;
import com.hbm.interfaces.LookOverlayProvider;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.items.armor.ArmorMods;
import com.hbm.items.machine.FluidContainerInfiniteItem;
import com.hbm.items.machine.FluidContainerItem;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.WindTurbineBlockEntity;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.saveddata.WindTurbineSites;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The wind turbine's core block: FE out through the bottom face, lubricant refilled by hand, sites tracked per level.
 */
public final class WindTurbineBlock extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock, LookOverlayProvider {

	public WindTurbineBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new WindTurbineBlockEntity(pos, state);
	}

	/**
	 * Power goes out as FE through the bottom face only.
	 */
	public MachineCaps caps() {
		// The face predicate is asked about each side and accepts only DOWN, so no other side
		// offers FE output for this block entity type.
		return MachineCaps.of(CursedBlockEntities.WIND_TURBINE_MEDIUM)
				.powerOut().fe()
				.faces(WindTurbineBlockEntity.class, (be, side) -> side == Direction.DOWN);
	}

	/**
	 * Refuses placement near an already registered turbine.
	 */
	@Override
	public boolean placementClear(Level level, BlockPos core, Direction facing) {
		// The site check needs the server-side registry, so on a client only the superclass check
		// decides.
		if (level instanceof ServerLevel server && WindTurbineSites.near(server, core))
			return false;
		return super.placementClear(level, core, facing);
	}

	@Override
	protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
		super.onPlace(state, level, pos, old, moving);
		// Skipped when the old block was already this one, so state changes in place don't
		// register again; hbm$blockEntityLoaded also adds the same position later.
		if (old.getBlock() != this && level instanceof ServerLevel server)
			WindTurbineSites.get(server).add(pos);
	}

	@Override
	protected void removedAt(BlockState state, ServerLevel level, BlockPos pos, boolean moving) {
		// The site is dropped before the superclass tears the block down.
		WindTurbineSites.get(level).remove(pos);
		super.removedAt(state, level, pos, moving);
	}

	/**
	 * Re-registers the site whenever the block entity loads.
	 */
	@Override
	public void hbm$blockEntityLoaded(ServerLevel level, BlockEntity be) {
		super.hbm$blockEntityLoaded(level, be);
		// Restores the registry entry after the block entity loads, such as when its chunk is
		// loaded again.
		WindTurbineSites.get(level).add(be.getBlockPos());
	}

	/**
	 * Cancels the turbine's pending query.
	 */
	@Override
	public void hbm$blockEntityRemoved(ServerLevel level, BlockEntity be) {
		((WindTurbineBlockEntity) be).cancelQuery();
		// The pending query is cancelled before the superclass handles removal.
		super.hbm$blockEntityRemoved(level, be);
	}

	/**
	 * Right-clicking the core refills the lubricant tank from the main-hand container.
	 */
	@Override
	protected InteractionResult useAtCore(BlockState state, Level level, BlockPos core, Player player, BlockHitResult hit) {
		// Both use paths share refill, which always reads the main hand rather than the stack
		// passed in.
		return refill(level, core, player);
	}

	/**
	 * The main-hand stack refills the lubricant tank, fluid containers in its armour mods counting too.
	 */
	@Override
	protected InteractionResult useItemOnAtCore(ItemStack held, BlockState state, Level level, BlockPos core, Player player, InteractionHand hand, BlockHitResult hit) {
		return refill(level, core, player);
	}

	private static InteractionResult refill(Level level, BlockPos core, Player player) {
		WindTurbineBlockEntity turbine = (WindTurbineBlockEntity) level.getBlockEntity(core);
		ItemStack held = player.getMainHandItem();
		// A full tank gives PASS before any item is inspected.
		if (turbine.lube.getFill() == turbine.lube.getMaxFill())
			return InteractionResult.PASS;
		// Infinite containers qualify if they operate and either carry no fixed fluid or one the
		// tank accepts. Machine-fillable containers need a non-empty content the tank accepts.
		// Every other item, including containers that are not machine-fillable, counts if
		// containerContent reports more than zero.
		boolean any = switch ((Object) held.getItem()) {
			case FluidContainerInfiniteItem infinite ->
					infinite.operates(held) && (infinite.fluid() == null || turbine.lube.accepts(infinite.fluid()));
			case FluidContainerItem container when container.machineFillable() -> {
				FluidStackNTM content = container.getContent(held);
				yield content.amount() > 0 && turbine.lube.accepts(content.type());
			}
			default -> turbine.lube.containerContent(held) > 0;
		};
		// Looks through up to 9 armour mod slots and stops at the first fillable container that
		// holds fluid the tank accepts.
		if (!any && ArmorModHandler.hasMods(held)) {
			ArmorMods mods = ArmorModHandler.mods(held);
			for (int slot = 0; slot < 9 && !any; slot++)
				if (mods.item(slot) instanceof FluidContainerItem container && container.machineFillable()) {
					FluidStackNTM content = container.getContent(mods.copy(slot));
					any = content.amount() > 0 && turbine.lube.accepts(content.type());
				}
		}
		if (!any)
			return InteractionResult.PASS;
		// The client only reports success after the checks pass; every change to the tank and
		// inventory happens on the server.
		if (level.isClientSide())
			return InteractionResult.SUCCESS;
		Inventory inventory = player.getInventory();
		// Passes the selected slot and each of the first 36 non-equipment slots to loadTank in
		// turn. The first success marks the turbine and inventory changed, pushes the menu update
		// and network state, and returns.
		for (int slot = 0; slot < 36; slot++)
			if (turbine.lube.loadTank(inventory.getSelectedSlot(), slot, inventory.getNonEquipmentItems())) {
				turbine.markChanged();
				inventory.setChanged();
				player.inventoryMenu.broadcastChanges();
				turbine.networkPackNTTracking();
				return InteractionResult.SUCCESS;
			}
		// Reached when the checks passed but no slot actually loaded.
		return InteractionResult.PASS;
	}

	//look overlay: lubricant level, generated power and a blinking warning while obstructed
	@Override
	public void buildLookOverlay(Level level, BlockPos pos, LookOverlay info) {
		info.title(getName());
		// The title always shows; the rows need the block entity to be a turbine.
		if (!(level.getBlockEntity(pos) instanceof WindTurbineBlockEntity turbine))
			return;
		info.row(Component.literal("-- ").withStyle(ChatFormatting.YELLOW)
				.append(Component.translatable("desc.cytavo.wind.lubricant", NTMFluidProperties.getDisplayName(turbine.lube.getTankType()),
						turbine.lube.getFill(), turbine.lube.getMaxFill()).withStyle(ChatFormatting.WHITE)));
		info.row(Component.literal("<- ").withStyle(ChatFormatting.RED)
				.append(Component.translatable("desc.cytavo.wind.power", Double.toString(turbine.generated)).withStyle(ChatFormatting.WHITE)));
		// The warning colour switches every 10 ticks: with 25 ticks elapsed, 25 % 20 = 5, which is
		// below 10, so the first colour (red) shows, and at 35 ticks the remainder 15 selects
		// yellow.
		if (turbine.obstructed)
			info.row(Component.translatable("tile.wind_turbine.obstructed"), (GameTime.ticks() % 20L < 10L) ? 16711680 : 16776960);
	}

}
