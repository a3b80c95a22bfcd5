/*
 * Tests the molten-salt reactor parts on the test server. It covers elements that share heat,
 * breed and spread salt, control rods sized by their extensions, the mixing vat, the salt
 * separator, and melting elements and plugs. Salt goes straight into tanks as fluoride stacks
 * whose data carries an isotope mixture and a heat, and the asserts read both back through
 * LftrFluidData. Each test builds at its own x from 110,000 and advances the world with tick
 * before checking.
 */
package com.cytavo.blockentity.machine.lftr;

import static com.cytavo.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.lftr.MSRControlExtensionBlock;
import com.cytavo.blocks.machine.lftr.MSRDirectionalBlock;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.packet.SaltSeparatorRecipePayload;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.generic.SellafieldBlock;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.inventory.material.Materials;
import com.hbm.items.special.Autogen;
import com.hbm.packet.PacketWire;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class LftrTest {
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	/**
	 * Sets the block's default state and fails the test unless the block entity there is of the
	 * given type.
	 */
	static <T> T place(BlockPos pos, Block block, Class<T> type) {
		LEVEL.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
		return assertInstanceOf(type, LEVEL.getBlockEntity(pos));
	}

	/**
	 * Every salt here is fluoride; only the amount, the mixture fractions and the heat vary.
	 */
	static TaggedFluidStack salt(int amount, Map<String, Double> mixture, double heat) {
		return new TaggedFluidStack(CursedFluids.fluoride(), amount, LftrFluidData.create(mixture, heat));
	}

	/** Two fuelled elements three blocks apart along z; the first gets a rod from the north, three extensions long. */
	private static MSRElementBlockEntity[] reactor(BlockPos at, boolean rod) {
		MSRElementBlockEntity first = place(at, CursedBlocks.MSR_ELEMENT.get(), MSRElementBlockEntity.class);
		MSRElementBlockEntity second = place(at.south(3), CursedBlocks.MSR_ELEMENT.get(), MSRElementBlockEntity.class);
		// Each element starts with 1000 of pure U-233 at heat 0, so any heat seen later comes from
		// the reactor itself.
		first.tank.replace(salt(1000, Map.of("u233", 1.0), 0));
		second.tank.replace(salt(1000, Map.of("u233", 1.0), 0));
		if (rod) {
			// The control sits just north of the first element, facing south. Its extensions sit
			// two to four blocks north, lined up along z.
			LEVEL.setBlock(at.north(), CursedBlocks.MSR_CONTROL.get().defaultBlockState().setValue(MSRDirectionalBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);
			for (int i = 2; i <= 4; i++)
				LEVEL.setBlock(at.north(i), CursedBlocks.MSR_CONTROL_EXTENSION.get().defaultBlockState().setValue(MSRControlExtensionBlock.AXIS, Direction.Axis.Z), Block.UPDATE_ALL);
		}
		return new MSRElementBlockEntity[] { first, second };
	}

	private static double heat(MSRBlockEntity msr) {
		return LftrFluidData.heat(msr.tank.contents().data());
	}

	@Test
	void elementsHeatEachOtherBreedAndTheRodHoldsThemBack() {
		BlockPos free = new BlockPos(110_000, 100, 0);
		BlockPos held = new BlockPos(110_010, 100, 0);
		MSRElementBlockEntity[] open = reactor(free, false);
		MSRElementBlockEntity[] rodded = reactor(held, true);
		MSRControlBlockEntity control = assertInstanceOf(MSRControlBlockEntity.class, LEVEL.getBlockEntity(held.north()));
		// One tick lets the control count its extensions before its length is read.
		tick(1);
		assertEquals(3, control.length());
		// Level 90 of 100 lowers the rod to 10% of its three blocks: 0.3 into the first element.
		ControlEventSystem.get(LEVEL).broadcastEvent(held.north(5), ControlEvent.newEvent("lftr_ctrl_set_level").set(ControlEvents.LEVEL, 90f), held.north());
		assertEquals(0.3, control.targetInsertion(), 1e-9);
		// 80 ticks are enough here for the rod to travel the full 0.3.
		tick(80);
		assertEquals(0.3, control.insertion(), 1e-9);
		// The insertion shows up as the first element's restriction, and that element names the
		// control as its controller. The second element, three blocks further south, gets no
		// restriction.
		assertEquals(0.3, rodded[0].restriction(), 1e-9);
		assertEquals(held.north(), rodded[0].controller());
		assertEquals(0, rodded[1].restriction());
		// Both pairs heat up, the rodded one less; U-233 breeds a trace of U-235.
		assertTrue(heat(open[0]) > 10, "heat " + heat(open[0]));
		assertTrue(heat(rodded[0]) < heat(open[0]) && heat(rodded[1]) < heat(open[1]));
		// getOrDefault gives 0.0 when no U-235 has appeared, which the next assert rejects. The
		// trace must also stay under 0.001.
		double bred = LftrFluidData.mixture(open[0].tank.contents().data()).getOrDefault("u235", 0.0);
		assertTrue(bred > 0 && bred < 1e-3, "bred " + bred);
		// Breaking the control hands the element back.
		LEVEL.setBlock(held.north(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		assertEquals(0, rodded[0].restriction());
		assertNull(rodded[0].controller());
	}

	@Test
	void mixingVatMixesNuggetsIntoOneBatchOfSalt() {
		BlockPos pos = new BlockPos(110_100, 100, 0);
		MixingVatBlockEntity vat = place(pos, CursedBlocks.MIXINGVAT.get(), MixingVatBlockEntity.class);
		// The input is 2500 of salt at 3.0 thorium. Slot 15 holds four thorium nuggets and slot 17
		// one U-235 nugget.
		vat.input.replace(salt(2500, Map.of("th232", 3.0), 0));
		vat.setItem(15, new ItemStack(Autogen.require(MaterialShape.NUGGET, Materials.THORIUM), 4));
		vat.setItem(17, new ItemStack(Autogen.require(MaterialShape.NUGGET, Materials.URANIUM_235), 1));
		vat.setPower(10_000);
		// One full run turns 1000 of the input into one batch. One nugget raises its thorium from
		// 3.0 to 4.0 and the other adds 1.0 of U-235. That leaves 1500 in the input, three thorium
		// nuggets and an empty slot 17, at a cost of 50 power a tick.
		tick(MixingVatBlockEntity.MAX_PROGRESS);
		assertEquals(1000, vat.output.contents().amount());
		assertEquals(Map.of("th232", 4.0, "u235", 1.0), LftrFluidData.mixture(vat.output.contents().data()));
		assertEquals(1500, vat.input.contents().amount());
		assertEquals(3, vat.getItem(15).getCount());
		assertTrue(vat.getItem(17).isEmpty());
		assertEquals(10_000 - 50 * MixingVatBlockEntity.MAX_PROGRESS, vat.getPower());
	}

	@Test
	void saltSeparatorDrawsTheChosenIsotopeIntoItsReserveAndSeparatesIt() {
		BlockPos pos = new BlockPos(110_200, 100, 0);
		SaltSeparatorBlockEntity separator = place(pos, CursedBlocks.SALT_SEPARATOR.get(), SaltSeparatorBlockEntity.class);
		ServerPlayer player = TestServer.player("partc_salt_separator", pos.getX() + .5, pos.getY() + 1, pos.getZ() + 2.5);
		player.openMenu(separator);
		// Setting clientPlayer makes the payload below arrive as if this player had sent it, for
		// the menu just opened.
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(new SaltSeparatorRecipePayload(player.containerMenu.containerId, "cytavo:salt_separator/uranium233"));
		assertEquals("cytavo:salt_separator/uranium233", separator.module.getRecipeName());
		separator.setPower(separator.getMaxPower());
		tick(1);
		// The recipe set the concentrate tanks to its salt; the reserve tops up from there.
		separator.concentrationInput.setFill(1500);
		tick(1);
		// Of the 1500 given, 1000 moved into the reserve in one tick, filling it, and 500 stay
		// behind.
		assertEquals(500, separator.concentrationInput.getFill());
		assertEquals(1000, separator.salt.contents().amount());
		// Then it takes what it lacks of the chosen isotope from the passing salt (ratio 2000/1000):
		// 0.5 of the 0.8 U-233, the rest and the thorium pass on.
		separator.bufferInput.replace(salt(2000, Map.of("u233", 0.8, "th232", 0.5), 0));
		tick(1);
		// The reserve keeps its pure U-233 mixture. The buffer's full 2000 passes on with U-233
		// cut from 0.8 to 0.3 and thorium untouched at 0.5.
		assertEquals(Map.of("u233", 1.0), LftrFluidData.mixture(separator.salt.contents().data()));
		assertEquals(2000, separator.bufferOutput.contents().amount());
		Map<String, Double> passed = LftrFluidData.mixture(separator.bufferOutput.contents().data());
		assertEquals(0.3, passed.get("u233"), 1e-9);
		assertEquals(0.5, passed.get("th232"), 1e-9);
		// 101 more ticks run one separation: 500 of U-233 hexafluoride comes out and the reserve
		// drops below 1000.
		tick(101);
		assertEquals(500, separator.outputTanks[0].getFill());
		assertEquals(CursedFluids.uf6U233(), separator.outputTanks[0].getTankType());
		assertTrue(separator.salt.contents().amount() < 1000);
		// A reserve the newly chosen recipe can't use is handed on whole through the buffer.
		separator.concentrationInput.setFill(separator.concentrationInput.getFill() + 1000 - separator.salt.contents().amount());
		tick(1);
		separator.bufferInput.replace(salt(2000, Map.of("u233", 0.8), 0));
		tick(1);
		assertEquals(Map.of("u233", 1.0), LftrFluidData.mixture(separator.salt.contents().data()));
		int before = separator.bufferOutput.contents().amount();
		// Switching the recipe to U-235 empties the U-233 reserve, and its whole 1000 turns up in
		// the buffer output.
		PacketWire.sendToServer(new SaltSeparatorRecipePayload(player.containerMenu.containerId, "cytavo:salt_separator/uranium235"));
		tick(1);
		assertTrue(separator.salt.contents().isEmpty());
		assertEquals(before + 1000, separator.bufferOutput.contents().amount());
	}

	@Test
	void overheatedSaltMeltsItsElementDownAndAHotPlugSpillsBelow() {
		BlockPos pos = new BlockPos(110_300, 200, 0);
		MSRElementBlockEntity element = place(pos, CursedBlocks.MSR_ELEMENT.get(), MSRElementBlockEntity.class);
		// The salt has no isotopes and a heat of 1e300, far past any threshold.
		element.tank.replace(salt(1000, Map.of(), 1e300));
		// Past 6000 degrees each tick has a 1 in 350 chance to melt the element into Sellafield 5.
		for (int i = 0; i < 5000 && LEVEL.getBlockState(pos).is(CursedBlocks.MSR_ELEMENT.get()); i++) tick(1);
		assertEquals(ModBlocks.SELLAFIELD.get().defaultBlockState().setValue(SellafieldBlock.LEVEL, 5), LEVEL.getBlockState(pos));
		// A plug holds below 4000 degrees (salt base 500 + heat 3500) and melts past it, letting
		// 1000 mB down as fluoride.
		BlockPos at = pos.east(4);
		// The plug stands four blocks east, clear of the melted element.
		MSRPlugBlockEntity plug = place(at, CursedBlocks.MSR_PLUG.get(), MSRPlugBlockEntity.class);
		plug.tank.replace(salt(2500, Map.of(), 3500));
		tick(1);
		// At heat 3500 the plug holds and nothing appears below it; one degree more melts it in a
		// single tick.
		assertTrue(!plug.molten() && LEVEL.getBlockState(at.below()).isAir());
		plug.tank.replace(salt(2500, Map.of(), 3501));
		tick(1);
		assertTrue(plug.molten());
		assertTrue(LEVEL.getBlockState(at.below()).is(CursedBlocks.FLUORIDE_FLUID.get()));
		assertEquals(1500, plug.tank.contents().amount());
	}

	@Test
	void saltSpreadsToNeighboursAndRodsStayWithinTheirExtension() {
		BlockPos pos = new BlockPos(110_400, 200, 0);
		MSRElementBlockEntity full = place(pos, CursedBlocks.MSR_ELEMENT.get(), MSRElementBlockEntity.class);
		MSRElementBlockEntity empty = place(pos.east(), CursedBlocks.MSR_ELEMENT.get(), MSRElementBlockEntity.class);
		full.tank.replace(salt(1000, Map.of("th232", 1.0), 0));
		// 20 ticks of spreading neither lose nor make salt. The empty neighbour ends with some,
		// but never more than half.
		tick(20);
		assertEquals(1000, full.tank.contents().amount() + empty.tank.contents().amount());
		assertTrue(empty.tank.contents().amount() > 0 && empty.tank.contents().amount() <= 500);
		// The rod's reach is its extension: targets are clamped to it, and only finite ones taken.
		LEVEL.setBlock(pos.north(), CursedBlocks.MSR_CONTROL.get().defaultBlockState().setValue(MSRDirectionalBlock.FACING, Direction.SOUTH), Block.UPDATE_ALL);
		LEVEL.setBlock(pos.north(2), CursedBlocks.MSR_CONTROL_EXTENSION.get().defaultBlockState().setValue(MSRControlExtensionBlock.AXIS, Direction.Axis.Z), Block.UPDATE_ALL);
		// The second extension lies along x, not z. Only one extension counts, so the rod reaches
		// just one block.
		LEVEL.setBlock(pos.north(3), CursedBlocks.MSR_CONTROL_EXTENSION.get().defaultBlockState().setValue(MSRControlExtensionBlock.AXIS, Direction.Axis.X), Block.UPDATE_ALL);
		MSRControlBlockEntity control = assertInstanceOf(MSRControlBlockEntity.class, LEVEL.getBlockEntity(pos.north()));
		tick(1);
		assertEquals(1, control.length());
		// A target of 9 is clamped to the rod's length of 1, while NaN is refused outright.
		control.target(9);
		assertEquals(1, control.targetInsertion());
		assertThrows(IllegalArgumentException.class, () -> control.target(Double.NaN));
		tick(300);
		// After 300 ticks, the full element directly south of the control is restricted completely
		// and its east neighbour is not.
		assertEquals(1, full.restriction());
		assertEquals(0, empty.restriction());
	}

	@Test
	void mixingVatNeedsMoreThanFiftyPowerEachTick() {
		BlockPos pos = new BlockPos(110_500, 100, 0);
		MixingVatBlockEntity vat = place(pos, CursedBlocks.MIXINGVAT.get(), MixingVatBlockEntity.class);
		vat.input.replace(salt(1000, Map.of(), 0));
		vat.setItem(15, new ItemStack(Autogen.require(MaterialShape.NUGGET, Materials.THORIUM)));
		vat.setPower(151);
		tick(3);
		// Two working ticks bring it to 51; the third finds 51 and makes progress 3, then 1 left.
		assertEquals(3, vat.progress);
		tick(1);
		// The fourth tick finds 1 power left, not more than 50, so progress falls back to 0 and
		// nothing is made.
		assertEquals(0, vat.progress);
		assertTrue(vat.output.contents().isEmpty());
	}
}
