/*
 * Checks that antimatter (ASCHRAB) moves between steel barrels only over a network that can pay
 * for it. Each test builds a column with a providing barrel at the bottom, network blocks above it
 * and a receiving barrel on top, at its own x coordinate so no two tests share a network. Network
 * pieces are placed from items stamped with ASCHRAB so they take that fluid type. After one or a
 * few server ticks, the tests read tank fills, the charger's credit and power, or whether the
 * source barrel still exists.
 */
package com.cytavo.blockentity.network;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.network.DuctValveBlock;
import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.blockentity.machine.storage.TransferMode;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.network.FluidPipeBlock;
import com.hbm.inventory.fluid.FluidStackNTM;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.items.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Charged ducts carry antimatter while their chargers pay; ordinary ducts with antimatter fail. */
class AmatNetworkTest {
	private final MinecraftServer server = TestServer.get();
	private final ServerLevel level = server.overworld();

	@Test
	void chargedDuctsCarryAntimatterBetweenBarrels() {
		BlockPos at = new BlockPos(40200, 100, 0);
		// The source starts with 4,000 mB and the receiver with none, so the fill on each side
		// shows how much moved.
		FluidBarrelBlockEntity from = barrel(at, 4000, TransferMode.PROVIDE);
		// The first duct of a network is seeded with 1,000 credit.
		place(new ItemStack(CursedBlocks.AMAT_DUCT_CHARGER.get()), at.above());
		place(new ItemStack(CursedBlocks.AMAT_DUCT.get()), at.above(2));
		FluidBarrelBlockEntity to = barrel(at.above(3), 0, TransferMode.RECEIVE);
		AmatChargerBlockEntity charger = (AmatChargerBlockEntity) level.getBlockEntity(at.above());
		charger.setPower(5000);

		// One call runs one server tick, and one round moves all 4,000 mB up through the charger
		// and the duct.
		server.tickServer(() -> true);

		assertEquals(0, from.tank.getFill());
		assertEquals(4000, to.tank.getFill());
		// Each round drains 50; the charger's power tops the credit up to 1,000 first.
		assertEquals(950, charger.credit());
		server.tickServer(() -> true);
		// In the second round the charger first tops 950 credit back up to 1,000, which costs 50
		// power (5,000 to 4,950). The round's drain of 50 then brings the credit back to 950.
		assertEquals(4950, charger.getPower());
		assertEquals(950, charger.credit());
	}

	@Test
	void aNetworkOutOfCreditHoldsAntimatterBackUntilCharged() {
		BlockPos at = new BlockPos(40210, 100, 0);
		FluidBarrelBlockEntity from = barrel(at, 4000, TransferMode.PROVIDE);
		place(new ItemStack(CursedBlocks.AMAT_DUCT_CHARGER.get()), at.above());
		AmatChargerBlockEntity charger = (AmatChargerBlockEntity) level.getBlockEntity(at.above());
		// Twenty rounds of 50 use up the seed credit.
		tick(20);
		assertEquals(0, charger.credit());
		// The receiver is placed only after the seed credit is gone, so the next round has no
		// credit to spend.
		FluidBarrelBlockEntity to = barrel(at.above(2), 0, TransferMode.RECEIVE);

		server.tickServer(() -> true);
		// With zero credit and zero power, the antimatter stays in the source.
		assertEquals(4000, from.tank.getFill());
		assertEquals(0, to.tank.getFill());

		// Refilling the credit from 0 to 1,000 takes 1,000 of these 2,000 power, which leaves the
		// 1,000 checked after the round.
		charger.setPower(2000);
		server.tickServer(() -> true);
		assertEquals(4000, to.tank.getFill());
		assertEquals(1000, charger.getPower());
	}

	@Test
	void antimatterThroughAnOrdinaryDuctBlowsUpItsSource() {
		BlockPos at = new BlockPos(40220, 100, 0);
		barrel(at, 4000, TransferMode.PROVIDE);
		// An opened ordinary valve joins the two barrels in place of a charged duct.
		level.setBlock(at.above(), CursedBlocks.FLUID_DUCT_VALVE_MDL.get().defaultBlockState().setValue(DuctValveBlock.OPEN, true), Block.UPDATE_ALL);
		FluidBarrelBlockEntity to = barrel(at.above(2), 0, TransferMode.RECEIVE);
		// Retyping the valve's node to ASCHRAB lets the ordinary pipe network carry antimatter
		// between the barrels.
		FluidPipeBlock.retypeNode(level, at.above().asLong(), NTMFluids.ASCHRAB);

		// The round condemns the source; the blast follows after the next tick.
		server.tickServer(() -> true);
		server.tickServer(() -> true);

		// The source barrel's block entity is gone after the blast, and nothing arrived in the
		// receiver.
		assertFalse(level.getBlockEntity(at) instanceof FluidBarrelBlockEntity);
		assertEquals(0, to.tank.getFill());
	}

	private FluidBarrelBlockEntity barrel(BlockPos pos, int fill, TransferMode mode) {
		// Each call replaces whatever stands at pos. The assertion fails the test at once if the
		// block entity is not a fluid barrel.
		level.setBlock(pos, ModBlocks.BARREL_STEEL.get().defaultBlockState(), Block.UPDATE_ALL);
		FluidBarrelBlockEntity barrel = assertInstanceOf(FluidBarrelBlockEntity.class, level.getBlockEntity(pos));
		barrel.tank.setTankType(NTMFluids.ASCHRAB);
		barrel.tank.setFill(fill);
		// PROVIDE barrels feed the network and RECEIVE barrels take from it, which sets the
		// direction of flow.
		barrel.setMode(mode);
		return barrel;
	}

	/** Places the item, stamped with antimatter, as a player's click would. */
	private void place(ItemStack stack, BlockPos pos) {
		// The zero amount stamps only the fluid type onto the item, and the block placed from it
		// takes that type.
		stack.set(ModDataComponents.FLUID_CONTENT.get(), new FluidStackNTM(NTMFluids.ASCHRAB, 0));
		((BlockItem) stack.getItem()).place(new BlockPlaceContext(level, null, InteractionHand.MAIN_HAND, stack,
				new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
	}
}
