/*
 * Builds modular turbines from a core, shaft, fluid port, blades and generator using
 * TurbineTesting. Checks that assembly needs an identified port and that steam through an
 * assembled shaft is governed to a speed and makes power. Covers how an overdrive upgrade and the
 * screwdriver move that speed, which error assembly reports for bad layouts along with a chat line
 * and a highlight packet, and that a reversed blade stirs turbulence while removing a part undoes
 * assembly. Parts line up east of the core, and run() feeds hot steam and drains spent steam every
 * tick.
 */
package com.cytavo.blockentity.machine.turbine;

import static com.cytavo.blockentity.machine.turbine.TurbineTesting.component;
import static com.cytavo.blockentity.machine.turbine.TurbineTesting.front;
import static com.cytavo.blockentity.machine.turbine.TurbineTesting.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.packet.TurbineHighlightPayload;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.items.ModItems;
import com.hbm.items.ModDataComponents;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class TurbineTest {
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	static BlockHitResult hit(BlockPos pos) {
		// A hit on the centre of the top face, used for every click on turbine parts.
		return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
	}

	static ServerPlayer player(String name, BlockPos at) {
		// The player stands four blocks above the core position.
		return TestServer.player(name, at.getX() + .5, at.getY() + 4, at.getZ() + .5);
	}

	@Test
	void assembledShaftTurnsSteamIntoPowerUpToTheGovernedSpeed() {
		BlockPos at = new BlockPos(112_000, 100, 0);
		TurbineCoreBlockEntity core = component(CursedBlocks.MODULAR_TURBINE_CORE.get(), at, TurbineCoreBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_SHAFT.get(), at.east(1), TurbineComponentBlockEntity.class);
		TurbineFluidPortBlockEntity port = component(CursedBlocks.MODULAR_TURBINE_3X3_PORT_TOP.get(), at.east(2), TurbineFluidPortBlockEntity.class);
		for (int i = 3; i <= 5; i++) component(CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), at.east(i), TurbineComponentBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_3X3_GENERATOR.get(), at.east(7), TurbineComponentBlockEntity.class);
		ServerPlayer player = player("partc_turbine_fitter", at);
		// Without an identifier on its port the stage can't form.
		LEVEL.getBlockState(at).useWithoutItem(LEVEL, player, hit(at));
		assertEquals(0, core.length());
		ItemStack identifier = new ItemStack(ModItems.FLUID_IDENTIFIER.get());
		// Both fields of the identifier data are set to hot steam.
		identifier.set(ModDataComponents.FLUID_IDENTIFIER.get(), new FluidIdentifierData(NTMFluids.HOTSTEAM, NTMFluids.HOTSTEAM));
		BlockPos portCore = port.getBlockPos();
		// Used on the port's block entity position, the core position that component() returned.
		LEVEL.getBlockState(portCore).useItemOn(identifier, LEVEL, player, InteractionHand.MAIN_HAND, hit(portCore));
		assertEquals(NTMFluids.HOTSTEAM, port.identifier());
		LEVEL.getBlockState(at).useWithoutItem(LEVEL, player, hit(at));
		assertTrue(core.assembled());
		// Eight positions, from the core at east 0 to the generator placed at east 7.
		assertEquals(8, core.length());
		// Hot steam fed in and the spent steam taken off as fast as pipes would: the governor brings
		// the shaft to 60 rps, where the generator makes power every tick.
		run(port, 300);
		assertEquals(60, core.rps(), 0.5);
		// With no power port attached, stored power equal to generated shows that all of it came
		// from the generator.
		assertTrue(core.power() > 10_000 && core.power() == core.generated(), "power " + core.power());
		// Overdrive 3 lets it run to 100 rps, past the 65 where the shaft strains; the screwdriver
		// takes the upgrade back out and the governor brakes it back to 60.
		ItemStack overdrive = new ItemStack(ModItems.UPGRADE_OVERDRIVE_3.get());
		// Used on the core, the upgrade takes the whole stack, leaving it empty.
		LEVEL.getBlockState(at).useItemOn(overdrive, LEVEL, player, InteractionHand.MAIN_HAND, hit(at));
		assertEquals(3, core.overdrive());
		assertTrue(overdrive.isEmpty());
		run(port, 300);
		assertEquals(100, core.rps(), 1);
		// A screwdriver used on the core takes the overdrive back out.
		LEVEL.getBlockState(at).useItemOn(new ItemStack(ModItems.SCREWDRIVER.get()), LEVEL, player, InteractionHand.MAIN_HAND, hit(at));
		assertEquals(0, core.overdrive());
		run(port, 300);
		assertEquals(60, core.rps(), 0.5);
	}

	static TurbineCoreBlockEntity.Error error(BlockPos at) {
		// Only for layouts that fail: assemble() returns null on success, so reason() would then
		// have nothing to call on.
		return ((TurbineCoreBlockEntity) LEVEL.getBlockEntity(at)).assemble().reason();
	}

	@Test
	void assemblyNamesWhatIsWrongAndShowsThePlayerWhere() {
		BlockPos at = new BlockPos(112_000, 100, 20);
		// front() sets an identifier, which is cleared here so that this shaft fails on its port
		// rather than on its layout.
		front(at).identifier(null);
		component(CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), at.east(3), TurbineComponentBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_3X3_GENERATOR.get(), at.east(5), TurbineComponentBlockEntity.class);
		ServerPlayer player = player("partc_turbine_apprentice", at);
		// Clearing the sent list lets sentTo search from index 0 for the packets this use causes.
		PacketWire.sent().clear();
		LEVEL.getBlockState(at).useWithoutItem(LEVEL, player, hit(at));
		// The player's last chat line carries the error's key.
		assertEquals("chat.turbine.error.no_identifier", player.messages().getLast().getString());
		assertFalse(TestServer.sentTo(player, TurbineHighlightPayload.class, 0).isEmpty());
		// The first part after the core must separate; a stage needs blades; sizes must fit.
		BlockPos bare = at.south(20);
		component(CursedBlocks.MODULAR_TURBINE_CORE.get(), bare, TurbineCoreBlockEntity.class);
		// Blades directly after the core, with no shaft between them.
		component(CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), bare.east(1), TurbineComponentBlockEntity.class);
		assertEquals(TurbineCoreBlockEntity.Error.OPEN_END, error(bare));
		BlockPos empty = at.south(40);
		front(empty);
		// A port and a generator with no blades anywhere.
		component(CursedBlocks.MODULAR_TURBINE_3X3_GENERATOR.get(), empty.east(4), TurbineComponentBlockEntity.class);
		assertEquals(TurbineCoreBlockEntity.Error.NO_BLADES, error(empty));
		BlockPos mixed = at.south(60);
		front(mixed);
		component(CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), mixed.east(3), TurbineComponentBlockEntity.class);
		// 3x3 and 5x5 blades side by side.
		component(CursedBlocks.MODULAR_TURBINE_5X5_BLADES.get(), mixed.east(4), TurbineComponentBlockEntity.class);
		assertEquals(TurbineCoreBlockEntity.Error.INCOMPATIBLE_SIZE, error(mixed));
		assertFalse(((TurbineCoreBlockEntity) LEVEL.getBlockEntity(mixed)).assembled());
	}

	@Test
	void aReversedBladeStirsTurbulenceAndBreakingAPartTakesTheShaftApart() {
		BlockPos at = new BlockPos(112_000, 100, 100);
		TurbineFluidPortBlockEntity port = front(at);
		component(CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), at.east(3), TurbineComponentBlockEntity.class);
		((TurbineComponentBlock) CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get()).placeAssembled(LEVEL, at.east(4).below(), Direction.EAST);
		component(CursedBlocks.MODULAR_TURBINE_3X3_BLADES.get(), at.east(5), TurbineComponentBlockEntity.class);
		component(CursedBlocks.MODULAR_TURBINE_3X3_GENERATOR.get(), at.east(7), TurbineComponentBlockEntity.class);
		TurbineCoreBlockEntity core = (TurbineCoreBlockEntity) LEVEL.getBlockEntity(at);
		// A null result from assemble() means the layout was accepted.
		assertNull(core.assemble());
		run(port, 100);
		// One blade of three against the flow: 2/3 of turbulence each tick steam passes.
		assertTrue(core.inverseReason());
		assertTrue(core.turbulence() > 1, "turbulence " + core.turbulence());
		// Removing the reversed blade's core block undoes assembly at once, with no tick in
		// between.
		LEVEL.setBlock(at.east(4).below(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		assertFalse(core.assembled());
		assertEquals(0, core.length());
	}
}
