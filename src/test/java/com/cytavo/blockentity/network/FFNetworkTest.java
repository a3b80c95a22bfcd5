/*
 * Tests FF ducts, pumps, converters and filters, and the FFGraph that joins ducts of one fluid
 * into a network. Each test builds a row along x at its own z. The helpers place a block and then
 * set the fluid type on its block entity, and the duct arms and graph membership follow from those
 * types. The tests run one server tick or a few through TestServer.tick, then compare
 * TaggedFluidStack contents, blockstate arms, or the graph's data and network for a position.
 * Fluid data is checked as species maps built by the mixture helper.
 */
package com.cytavo.blockentity.network;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.DebugFluidTankBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSRFuel;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.network.FFDuctStandardBlock;
import com.cytavo.blocks.network.FFUtilityBlock;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.items.block.FFFilterItem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** FF ducts carry one tagged fluid between pumps, converters and filters. */
class FFNetworkTest {
	private final MinecraftServer server = TestServer.get();
	private final ServerLevel level = server.overworld();

	@Test
	void pumpsMoveWaterFromASourceThroughDuctsIntoATank() {
		BlockPos source = new BlockPos(40100, 100, 0);
		level.setBlock(source, CursedBlocks.TEST_FF_SOURCE.get().defaultBlockState(), Block.UPDATE_ALL);
		// The first pump faces east, away from the source, so it draws from the source and pushes
		// into the ducts.
		pump(source.east(), Direction.EAST, Fluids.WATER);
		duct(source.offset(2, 0, 0), Fluids.WATER);
		duct(source.offset(3, 0, 0), Fluids.WATER);
		// The last pump also faces east and hands what reaches it on to the tank beside it.
		pump(source.offset(4, 0, 0), Direction.EAST, Fluids.WATER);
		DebugFluidTankBlockEntity tank = tank(source.offset(5, 0, 0));

		// One buffer crosses the ducts per tick and is emptied into the tank on the next one.
		tick(3);

		assertEquals(new TaggedFluidStack(Fluids.WATER, 20_000), tank.tank.contents());
		// The duct's arms reach the pump's native side and the next water duct.
		BlockState duct = level.getBlockState(source.offset(2, 0, 0));
		// UP must be false because nothing connectable is above, so arms form only toward matching
		// neighbours. The blockstate's text is the failure message.
		assertTrue(duct.getValue(FFDuctStandardBlock.WEST) && duct.getValue(FFDuctStandardBlock.EAST) && !duct.getValue(FFDuctStandardBlock.UP), duct.toString());
	}

	@Test
	void aPumpBetweenASourceAndATankKeepsPumping() {
		BlockPos source = new BlockPos(40100, 100, 50);
		level.setBlock(source, CursedBlocks.TEST_FF_SOURCE.get().defaultBlockState(), Block.UPDATE_ALL);
		pump(source.east(), Direction.EAST, Fluids.WATER);
		DebugFluidTankBlockEntity tank = tank(source.offset(2, 0, 0));

		// One buffer a tick, once the source has filled on its first tick.
		tick(3);

		// With no ducts between them, one pump moves the same 20,000 in three ticks.
		assertEquals(new TaggedFluidStack(Fluids.WATER, 20_000), tank.tank.contents());
	}

	@Test
	void aConverterTurnsHostFluidIntoTaggedFluidOnTheNetwork() {
		BlockPos at = new BlockPos(40100, 100, 10);
		level.setBlock(at, CursedBlocks.FF_CONVERTER.get().defaultBlockState().setValue(FFUtilityBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
		FFConverterBlockEntity converter = (FFConverterBlockEntity) level.getBlockEntity(at);
		converter.fluidType(Fluids.WATER);
		// 6,000 mB of plain host water sit in the converter's ordinary tank. The tagged side
		// starts empty.
		converter.ordinary.setFill(6000);
		duct(at.east(), Fluids.WATER);
		pump(at.offset(2, 0, 0), Direction.EAST, Fluids.WATER);
		DebugFluidTankBlockEntity tank = tank(at.offset(3, 0, 0));

		tick(4);

		// All 6,000 arrive as tagged water with no data. The converter's ordinary tank is drained
		// and its tagged buffer keeps nothing.
		assertEquals(new TaggedFluidStack(Fluids.WATER, 6000), tank.tank.contents());
		assertEquals(0, converter.ordinary.getFill());
		assertTrue(converter.tagged.contents().isEmpty());
	}

	@Test
	void anOfferIsSplitByFreeRoomAndOtherFluidsStayApart() {
		// A source pump feeds one duct; two pumps draw from it, one already half full. A lava duct
		// beside it forms no part of the water network.
		BlockPos source = new BlockPos(40100, 100, 20);
		level.setBlock(source, CursedBlocks.TEST_FF_SOURCE.get().defaultBlockState(), Block.UPDATE_ALL);
		pump(source.east(), Direction.EAST, Fluids.WATER);
		BlockPos junction = source.offset(2, 0, 0);
		duct(junction, Fluids.WATER);
		// Pumps draw from the water junction on its east and on its top (half, empty). The lava
		// pump and duct lie to its south.
		FFPumpBlockEntity half = pump(junction.east(), Direction.EAST, Fluids.WATER);
		duct(junction.offset(2, 0, 0), Fluids.WATER);
		FFPumpBlockEntity empty = pump(junction.above(), Direction.UP, Fluids.WATER);
		duct(junction.above(2), Fluids.WATER);
		FFPumpBlockEntity lava = pump(junction.south(), Direction.SOUTH, Fluids.LAVA);
		duct(junction.offset(0, 0, 2), Fluids.LAVA);
		// Pre-filling 5,000 leaves this pump half its room, which sets the weights of the split.
		half.buffer.replace(new TaggedFluidStack(Fluids.WATER, 5000));

		server.tickServer(() -> true);

		// 10,000 offered over rooms of 5,000 and 10,000: a third and two thirds, rounded up.
		int toHalf = half.buffer.contents().amount() - 5000;
		// 10,000 × 5,000 / 15,000 = 3,333.3. Either neighbouring integer is accepted, so the test
		// does not depend on which pump takes the rounding.
		assertTrue(toHalf == 3333 || toHalf == 3334, "share " + toHalf);
		// The empty pump gets the rest, so none of the 10,000 offered is lost.
		assertEquals(10_000 - toHalf, empty.buffer.contents().amount());
		assertTrue(lava.buffer.contents().isEmpty());
		// The lava duct keeps its own fluid type in the graph even though it stands next to the
		// water junction.
		assertEquals(Fluids.LAVA, FFGraph.get(level).dataAt(junction.offset(0, 0, 2).asLong()));
		// The != compares network identity: two separate network objects mean the fluids never
		// mix.
		assertTrue(FFGraph.get(level).networkAt(junction.asLong()) != FFGraph.get(level).networkAt(junction.offset(0, 0, 2).asLong()));
	}

	@Test
	void aFilterMovesOneSpeciesScaledToTheReceivingVolume() {
		BlockPos at = new BlockPos(40100, 100, 30);
		FFPumpBlockEntity from = pump(at, Direction.EAST, Fluids.LAVA);
		level.setBlock(at.east(), CursedBlocks.FF_FILTER.get().defaultBlockState().setValue(FFUtilityBlock.FACING, Direction.EAST), Block.UPDATE_ALL);
		// setPlacedBy with a filter stack for u235 sets the filter's species as an item placement
		// would. The placer is null because none is needed.
		CursedBlocks.FF_FILTER.get().setPlacedBy(level, at.east(), level.getBlockState(at.east()), null, FFFilterItem.stack(MSRFuel.u235));
		FFFilterBlockEntity filter = (FFFilterBlockEntity) level.getBlockEntity(at.east());
		filter.fluidType(Fluids.LAVA);
		FFPumpBlockEntity to = pump(at.offset(2, 0, 0), Direction.EAST, Fluids.LAVA);
		// The sender holds 4 units of u235 and 2 of th232 in 1,000 mB. The receiver holds 1 unit
		// of th232 in 500 mB, so only u235 can move.
		from.buffer.replace(new TaggedFluidStack(Fluids.LAVA, 1000, LftrFluidData.create(mixture("u235", 4D, "th232", 2D), 0D)));
		to.buffer.replace(new TaggedFluidStack(Fluids.LAVA, 500, LftrFluidData.create(mixture("th232", 1D), 0D)));

		server.tickServer(() -> true);

		assertTrue(filter.valid);
		// Only the u235 leaves the sender. Its th232 stays behind.
		assertEquals(mixture("th232", 2D), LftrFluidData.mixture(from.buffer.contents().data()));
		// 4 units in 1,000 mB become 8 in the 500 mB ahead.
		assertEquals(mixture("th232", 1D, "u235", 8D), LftrFluidData.mixture(to.buffer.contents().data()));
		// The filter moves species data, not volume: the sender still holds its 1,000 mB.
		assertEquals(1000, from.buffer.contents().amount());
	}

	@Test
	void aFilterIsPlacedOnlyOnceItsSpeciesIsSet() {
		BlockPos at = new BlockPos(40100, 100, 40);
		// A real player in the level is needed because the use context reads the held item from
		// the player.
		ServerPlayer player = new ServerPlayer(level, "ff_filter_placer");
		level.addFreshEntity(player);
		ItemStack unset = new ItemStack(CursedBlocks.FF_FILTER.get());
		// An unset filter item fails: no block appears and the stack keeps its single item.
		assertEquals(InteractionResult.FAIL, place(unset, at, player));
		assertTrue(level.getBlockState(at).isAir());
		assertEquals(1, unset.getCount());

		assertEquals(InteractionResult.SUCCESS, place(FFFilterItem.stack(MSRFuel.u235), at, player));
		assertEquals(MSRFuel.u235, ((FFFilterBlockEntity) level.getBlockEntity(at)).filter());
		// Removing the player keeps it from lingering in the shared level for other tests.
		player.discard();
	}

	private InteractionResult place(ItemStack stack, BlockPos pos, ServerPlayer player) {
		// The stack goes into the main hand first because UseOnContext takes its item from the
		// player's hand, not from the stack passed in.
		player.setItemInHand(InteractionHand.MAIN_HAND, stack);
		return stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
	}

	private FFPumpBlockEntity pump(BlockPos pos, Direction facing, Fluid fluid) {
		// The facing is set in the placed state, so the pump's block entity exists with that
		// orientation before its fluid type is set.
		level.setBlock(pos, CursedBlocks.FF_PUMP.get().defaultBlockState().setValue(FFUtilityBlock.FACING, facing), Block.UPDATE_ALL);
		FFPumpBlockEntity pump = (FFPumpBlockEntity) level.getBlockEntity(pos);
		pump.fluidType(fluid);
		return pump;
	}

	private void duct(BlockPos pos, Fluid fluid) {
		level.setBlock(pos, CursedBlocks.FF_DUCT.get().defaultBlockState(), Block.UPDATE_ALL);
		((FFDuctBlockEntity) level.getBlockEntity(pos)).fluidType(fluid);
	}

	private DebugFluidTankBlockEntity tank(BlockPos pos) {
		// The debug tank block entity exposes the tank whose contents the tests compare.
		level.setBlock(pos, CursedBlocks.TEST_FF_TANK.get().defaultBlockState(), Block.UPDATE_ALL);
		return (DebugFluidTankBlockEntity) level.getBlockEntity(pos);
	}

	/**
	 * Takes alternating name and amount arguments. An odd count throws on the missing value, and
	 * each amount must be a boxed Double (4D, not 4), or the cast fails. Map equality ignores the
	 * LinkedHashMap's order.
	 */
	private static Map<String, Double> mixture(Object... entries) {
		Map<String, Double> mixture = new LinkedHashMap<>();
		for (int i = 0; i < entries.length; i += 2) mixture.put((String) entries[i], (Double) entries[i + 1]);
		return mixture;
	}
}
