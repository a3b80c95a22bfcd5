/*
 * Sets up machines and players in the test server's overworld and drives block use the way the
 * server does, so menu and payload tests can open a machine's menu and read it from
 * player.containerMenu. place resolves a block id and either assembles a multiblock core or sets
 * the block's default state. open chains place, then use, then reads whatever menu the player
 * holds afterwards. use puts the stack in the main hand and then tries the block's item use, the
 * empty-hand use and the item's own use, stopping at the first result that consumes the action.
 * Every helper works on the one shared overworld, so blocks placed by one call stay there for
 * later calls.
 */
package com.cytavo.inventory.container;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.SlopShape;
import com.cytavo.blocks.CursedBlocks;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** What the menu and payload tests share: the level, players, placing machines and using blocks as the game does. */
public final class MenuTesting {
	/**
	 * Static helpers only; the class is never instantiated.
	 */
	private MenuTesting() {}

	public static ServerLevel level() {
		return TestServer.get().overworld();
	}

	/** A player standing two blocks north of pos, in the level. */
	public static ServerPlayer player(String name, BlockPos pos) {
		// Adding 0.5 centres the player on the block column, and subtracting 1.5 puts the feet in
		// the middle of the block two to the north: for pos z = 8 that is 6.5. The north-face
		// click in use therefore comes from the player's side.
		return TestServer.player(name, pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
	}

	/** A spectator standing where {@link #player} stands. */
	public static ServerPlayer spectator(String name, BlockPos pos) {
		// The anonymous subclass only reports isSpectator as true; it does not change the game
		// mode. Any code that asks isSpectator treats this player as a spectator.
		ServerPlayer spectator = new ServerPlayer(level(), name) {
			@Override public boolean isSpectator() { return true; }
		};
		spectator.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
		// Adding the entity to the level lets level-based entity lookups find it, just as they
		// find TestServer's players.
		level().addFreshEntity(spectator);
		return spectator;
	}

	/** Places the block by id at pos (a multiblock core with its structure, facing north). */
	public static Block place(String id, BlockPos pos) {
		ServerLevel level = level();
		// Identifier.parse expects a namespaced id such as "cytavo:test_ff_tank".
		Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
		// A multiblock core needs its structure around it, so placeAssembled builds the whole
		// structure facing north. Any other block gets its default state with UPDATE_ALL, so
		// neighbours and clients are notified.
		if (block instanceof MultiblockCoreBlock core) core.placeAssembled(level, pos, Direction.NORTH);
		else level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
		return block;
	}

	/** Places the machine by id at pos and opens its menu as the player using it holding the stack. */
	public static AbstractContainerMenu open(String id, BlockPos pos, ServerPlayer player, ItemStack held) {
		place(id, pos);
		use(player, pos, held);
		// If the use opened nothing, this is still the player's current menu, normally its
		// inventory menu, so callers should check the menu's type.
		return player.containerMenu;
	}

	/** Places the machine by id at pos and opens its menu as the player using it with an empty hand. */
	public static AbstractContainerMenu open(String id, BlockPos pos, ServerPlayer player) {
		return open(id, pos, player, ItemStack.EMPTY);
	}

	/** The menu index of the container's slot. */
	public static int slot(AbstractContainerMenu menu, Container container, int index) {
		// Matches both the container instance (by identity) and the container-side index, then
		// returns the menu-wide slot.index that click calls expect. If no slot matches, the
		// AssertionError fails the test and names the missing index.
		for (var slot : menu.slots) if (slot.container == container && slot.getContainerSlot() == index) return slot.index;
		throw new AssertionError("no slot " + index);
	}

	/** The 5x5x5 shell of casing and glass around a slop reactor core facing north. */
	public static void slopShell(BlockPos core) {
		// visit calls back once per position with its role. Only CASING and GLASS positions are
		// set; every other role's position is left as it is.
		SlopShape.visit(core, Direction.NORTH, (at, role) -> {
			if (role == SlopShape.Role.CASING) level().setBlock(at, CursedBlocks.SLOP_REACTOR_CASING.get().defaultBlockState(), Block.UPDATE_ALL);
			if (role == SlopShape.Role.GLASS) level().setBlock(at, CursedBlocks.SLOP_REACTOR_GLASS.get().defaultBlockState(), Block.UPDATE_ALL);
		});
	}

	/** The player uses the block at pos holding the stack, clicking the centre of its north face. */
	public static InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack held) {
		// The hit is at the block's centre on its north face, with the inside flag false.
		return use(player, pos, held, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
	}

	/**
	 * As the game's server does: the block's item use unless the player sneaks with something in hand,
	 * the empty-hand use when the block asks for it, then the item's use on the block.
	 */
	public static InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack held, BlockHitResult hit) {
		// The stack must be in hand before any use runs, because both the block and the item read
		// the player's hand.
		player.setItemInHand(InteractionHand.MAIN_HAND, held);
		BlockState state = player.level().getBlockState(pos);
		InteractionResult result = InteractionResult.PASS;
		// Sneaking with an item in hand skips the block entirely. Sneaking with an empty hand
		// still reaches the block.
		if (!player.isSecondaryUseActive() || held.isEmpty()) {
			result = state.useItemOn(held, player.level(), player, InteractionHand.MAIN_HAND, hit);
			if (result.consumesAction()) return result;
			// TryEmptyHandInteraction is the block's way of passing the click on to
			// useWithoutItem. Any other non-consuming result skips that step.
			if (result instanceof InteractionResult.TryEmptyHandInteraction) {
				result = state.useWithoutItem(player.level(), player, hit);
				if (result.consumesAction()) return result;
			}
		}
		// With an empty hand there is no item use, so the last block result comes back, or PASS if
		// the block was skipped. Otherwise the item's useOn result replaces it.
		return held.isEmpty() ? result : held.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
	}
}
