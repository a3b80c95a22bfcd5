/*
 * Tests the fuzzy identifier through Fabric's use-block callback, which lets the item act before a
 * block's own use. Used on a barrel that provides fluid, it learns the tank's type and returns
 * SUCCESS. A newly learned type becomes primary and moves the old one to secondary. Where nothing
 * is offered it returns PASS, so the block's own use can run, and a fluid it already knows is not
 * learned again.
 */
package com.cytavo.items.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cytavo.TestServer;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.items.CursedItems;
import com.cytavo.items.ItemTests;
import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.blockentity.machine.storage.TransferMode;
import com.hbm.blocks.ModBlocks;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.items.ModDataComponents;
import com.hbm.items.ModItems;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The fuzzy identifier acts on a block before the block's own use (Fabric: the use-block callback CursedFabric registers). */
class FuzzyIdentifierTest {
	/**
	 * Fires the callback as a main-hand click on the block's top face.
	 */
	private static InteractionResult use(ServerPlayer player, BlockPos pos) {
		// The invoker returns the first result other than PASS from the registered listeners, or
		// PASS when none of them acts.
		return UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND,
				new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
	}

	@Test
	void learnsTheFluidABarrelSends() {
		ServerLevel level = TestServer.get().overworld();
		// x 50000 and 50002 keep the two tests on separate blocks.
		BlockPos pos = new BlockPos(50000, 100, 0);
		level.setBlock(pos, ModBlocks.BARREL_STEEL.get().defaultBlockState(), Block.UPDATE_ALL);
		FluidBarrelBlockEntity barrel = (FluidBarrelBlockEntity) level.getBlockEntity(pos);
		barrel.tank.setTankType(CursedFluids.pyrogel());
		barrel.tank.setFill(4000);
		ItemStack identifier = new ItemStack(CursedItems.FUZZY_IDENTIFIER.get());
		ServerPlayer player = ItemTests.holding(level, "fuzzy_learner", pos.above(), identifier);
		try {
			assertEquals(InteractionResult.SUCCESS, use(player, pos));
			assertSame(CursedFluids.pyrogel(), FuzzyIdentifierItem.fluid(identifier));
			// Learning a fluid sends exactly one message to the player.
			assertEquals(1, player.messages().size());
			// a new fluid moves the learned one to the secondary place
			barrel.tank.setTankType(NTMFluids.WATER);
			assertEquals(InteractionResult.SUCCESS, use(player, pos));
			var data = identifier.get(ModDataComponents.FLUID_IDENTIFIER.get());
			assertSame(NTMFluids.WATER, data.primary());
			// The identifier therefore holds the two most recently learned distinct fluids.
			assertSame(CursedFluids.pyrogel(), data.secondary());
		} finally {
			player.discard();
		}
	}

	@Test
	void passesWhereNothingIsOfferedAndKeepsWhatItKnows() {
		ServerLevel level = TestServer.get().overworld();
		BlockPos pos = new BlockPos(50002, 100, 0);
		level.setBlock(pos, ModBlocks.BARREL_STEEL.get().defaultBlockState(), Block.UPDATE_ALL);
		FluidBarrelBlockEntity barrel = (FluidBarrelBlockEntity) level.getBlockEntity(pos);
		barrel.tank.setTankType(NTMFluids.OIL);
		BlockPos stone = pos.east();
		level.setBlock(stone, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
		ItemStack identifier = new ItemStack(CursedItems.FUZZY_IDENTIFIER.get());
		ServerPlayer player = ItemTests.holding(level, "fuzzy_passer", pos.above(), identifier);
		try {
			// a barrel that only receives offers nothing: the block's own use goes ahead
			barrel.setMode(TransferMode.RECEIVE);
			assertEquals(InteractionResult.PASS, use(player, pos));
			// Plain stone offers no fluid either.
			assertEquals(InteractionResult.PASS, use(player, stone));
			// Nothing has been learned yet, so the fluid still reads as EMPTY.
			assertSame(Fluids.EMPTY, FuzzyIdentifierItem.fluid(identifier));
			// the same fluid twice is learned once
			barrel.setMode(TransferMode.PROVIDE);
			assertEquals(InteractionResult.SUCCESS, use(player, pos));
			assertEquals(InteractionResult.SUCCESS, use(player, pos));
			// The repeat use still returns SUCCESS but sends no new message and leaves secondary
			// empty.
			assertEquals(1, player.messages().size());
			assertSame(NTMFluids.OIL, FuzzyIdentifierItem.fluid(identifier));
			assertSame(Fluids.EMPTY, identifier.get(ModDataComponents.FLUID_IDENTIFIER.get()).secondary());
			// another identifier leaves the block to its own use
			player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FLUID_IDENTIFIER.get()));
			assertEquals(InteractionResult.PASS, use(player, pos));
		} finally {
			player.discard();
		}
	}
}
