/*
 * Places each debug block and uses it through one helper, then checks its effect in the world. The
 * boom block clears itself and a block two to its east. The tom block vanishes. The circle block
 * builds the states DebugTorus.sourceStates lists. The fluid voider, set by a fluid identifier,
 * takes a barrel's oil through an open valve. Over two server ticks it records the amount in
 * lastFill and empties its buffer.
 */
package com.cytavo.blocks.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.DebugTorus;
import com.cytavo.blockentity.DebugVoiderBlockEntity;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.network.DuctValveBlock;
import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.blockentity.machine.storage.TransferMode;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.items.ModDataComponents;
import com.hbm.items.ModItems;
import com.hbm.items.machine.FluidIdentifierData;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The debug blocks do what their use says. */
class DebugBlocksTest {
	private final MinecraftServer server = TestServer.get();
	private final ServerLevel level = server.overworld();

	@Test
	void theBoomBlockBlowsUpWhenUsed() {
		BlockPos pos = new BlockPos(44700, 150, 0);
		level.setBlock(pos, CursedBlocks.TEST_BOOM.get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(pos.east(2), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);

		use(pos, ItemStack.EMPTY);

		assertTrue(level.getBlockState(pos).isAir());
		// The dirt two blocks east is gone as well, so the blast reaches at least that far.
		assertTrue(level.getBlockState(pos.east(2)).isAir());
	}

	@Test
	void theTomBlockVanishesAndTheCircleBlockRaisesATorus() {
		BlockPos tom = new BlockPos(44710, 150, 8);
		level.setBlock(tom, CursedBlocks.TEST_TOM.get().defaultBlockState(), Block.UPDATE_ALL);
		use(tom, ItemStack.EMPTY);
		assertTrue(level.getBlockState(tom).isAir());

		// In the middle of a chunk, so the whole torus lies in loaded ground.
		BlockPos circle = new BlockPos(44728, 150, 8);
		level.setBlock(circle, CursedBlocks.TEST_CIRCLE.get().defaultBlockState(), Block.UPDATE_ALL);
		use(circle, ItemStack.EMPTY);
		// Every position DebugTorus.sourceStates gives for this circle must hold exactly the state
		// mapped to it.
		for (Map.Entry<BlockPos, BlockState> entry : DebugTorus.sourceStates(circle).entrySet())
			assertEquals(entry.getValue(), level.getBlockState(entry.getKey()));
	}

	@Test
	void theVoiderSwallowsTheFluidItWasSetTo() {
		BlockPos at = new BlockPos(44740, 150, 0);
		level.setBlock(at, ModBlocks.BARREL_STEEL.get().defaultBlockState(), Block.UPDATE_ALL);
		FluidBarrelBlockEntity barrel = (FluidBarrelBlockEntity) level.getBlockEntity(at);
		barrel.tank.setTankType(NTMFluids.OIL);
		barrel.tank.setFill(3000);
		barrel.setMode(TransferMode.PROVIDE);
		// The valve is placed with OPEN already true, so no use is needed, and it is retyped to
		// oil like the barrel.
		level.setBlock(at.above(), CursedBlocks.FLUID_DUCT_VALVE_MDL.get().defaultBlockState().setValue(DuctValveBlock.OPEN, true), Block.UPDATE_ALL);
		FluidPipeBlock.retypeNode(level, at.above().asLong(), NTMFluids.OIL);
		BlockPos voider = at.above(2);
		level.setBlock(voider, CursedBlocks.TEST_FLUID_VOIDER.get().defaultBlockState(), Block.UPDATE_ALL);
		ItemStack identifier = new ItemStack(ModItems.FLUID_IDENTIFIER.get());
		// Both fluids in the identifier's data are oil. Using it on the voider sets the fluid that
		// voider takes.
		identifier.set(ModDataComponents.FLUID_IDENTIFIER.get(), new FluidIdentifierData(NTMFluids.OIL, NTMFluids.OIL));
		use(voider, identifier);

		// The round fills the voider; its next tick records the fill and voids it.
		server.tickServer(() -> true);
		// One tick is enough to empty the 3000 mB barrel.
		assertEquals(0, barrel.tank.getFill());
		server.tickServer(() -> true);

		DebugVoiderBlockEntity entity = (DebugVoiderBlockEntity) level.getBlockEntity(voider);
		// After the second tick the voider has recorded all 3000 mB in lastFill and holds nothing
		// in its buffer.
		assertEquals(3000, entity.lastFill);
		assertEquals(0, entity.buffer.getFill());
	}

	/**
	 * Each call adds a fresh server player and aims at the centre of the block's top face.
	 */
	private void use(BlockPos pos, ItemStack stack) {
		ServerPlayer player = new ServerPlayer(level, "partd_debug");
		level.addFreshEntity(player);
		BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
		// An empty stack takes the no-item use. Any other stack goes through useItemOn in the main
		// hand. If useItemOn does nothing, the helper does not fall back to the no-item use.
		if (stack.isEmpty()) level.getBlockState(pos).useWithoutItem(level, player, hit);
		else level.getBlockState(pos).useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
	}
}
