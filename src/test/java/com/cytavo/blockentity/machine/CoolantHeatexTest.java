/*
 * Drives a coolant heat exchanger on the shared server through its menu, as a player would. open
 * spawns a player beside the block and right clicks it; menu buttons switch the fluid modes. A
 * configuration payload sent as if from that player's client sets each cycle's amount and delay. A
 * single server tick then shows how much of side A is cooled and how much of loop B is heated,
 * with any heat left over carried in heatEnergy.
 */
package com.cytavo.blockentity.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.inventory.container.CoolantHeatexMenu;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.inventory.fluid.LftrFluidData;
import com.cytavo.inventory.fluid.TaggedFluidStack;
import com.cytavo.packet.CoolantHeatexConfigurationPayload;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.packet.PacketWire;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CoolantHeatexTest {
	@Test
	void menuConfiguredExchangerCoolsAAndHeatsB() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(21000, 100, 0);
		level.setBlock(pos, CursedBlocks.COOLANT_HEATEX.get().defaultBlockState(), Block.UPDATE_ALL);
		CoolantHeatexBlockEntity heatex = (CoolantHeatexBlockEntity) level.getBlockEntity(pos);
		ServerPlayer player = open(level, pos, "heatex_operator");
		CoolantHeatexMenu menu = (CoolantHeatexMenu) player.containerMenu;
		// button 0 switches side A to ordinary fluids, the payload sets 100 units every tick
		assertTrue(menu.clickMenuButton(player, 0));
		// clientPlayer is set before each send so the payload arrives as coming from the player
		// whose menu is open.
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(new CoolantHeatexConfigurationPayload(menu.containerId, 100, 1));
		assertTrue(heatex.ntmfMode);
		assertEquals(100, heatex.amountToCool);

		// Hot coolant is accepted as side A's input, unlike water in the next test.
		assertTrue(heatex.configureInput(NTMFluids.COOLANT_HOT, false));
		heatex.ntmfInputA.setFill(1000);
		heatex.ntmfInputB.setFill(1000);
		heatex.setPower(1000);
		server.tickServer(() -> true);
		// hot coolant gives 300 heat per unit; coolant takes 300 per unit to heat
		assertEquals(900, heatex.ntmfInputA.getFill());
		assertEquals(100, heatex.ntmfOutputA.getFill());
		assertEquals(NTMFluids.COOLANT, heatex.ntmfOutputA.getTankType());
		assertEquals(900, heatex.ntmfInputB.getFill());
		assertEquals(100, heatex.ntmfOutputB.getFill());
		// 100 hot coolant give 100 × 300 = 30 000 heat, exactly what 100 coolant in loop B take,
		// so nothing is left over.
		assertEquals(0, heatex.heatEnergy);
		// A tick that runs costs POWER_CONSUMPTION once.
		assertEquals(1000 - CoolantHeatexBlockEntity.POWER_CONSUMPTION, heatex.getPower());
		player.discard();
	}

	@Test
	void saltGivesUpItsHeatInTaggedModeAndTheMenuRulesHold() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(21000, 100, 200);
		level.setBlock(pos, CursedBlocks.COOLANT_HEATEX.get().defaultBlockState(), Block.UPDATE_ALL);
		CoolantHeatexBlockEntity heatex = (CoolantHeatexBlockEntity) level.getBlockEntity(pos);
		ServerPlayer player = open(level, pos, "heatex_tinkerer");
		CoolantHeatexMenu menu = (CoolantHeatexMenu) player.containerMenu;
		// water has no cooling trait: refused, the filter stays on the salt
		assertFalse(heatex.configureInput(NTMFluids.WATER, false));
		assertEquals(CursedFluids.fluoride(), heatex.inputFilter());
		// a zero cycle is raised to 1
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(new CoolantHeatexConfigurationPayload(menu.containerId, 0, 0));
		assertEquals(1, heatex.amountToCool);
		assertEquals(1, heatex.tickDelay);
		// A cycle of 1000 units every tick, so the 100 salt below is taken in one go.
		heatex.configureCycle(1000, 1);

		// tagged mode: 100 salt at 500 heat gives twice its heat per unit and leaves at 0
		heatex.ffInputA.replace(new TaggedFluidStack(CursedFluids.fluoride(), 100, LftrFluidData.create(Map.of("flibe", 1.0), 500)));
		heatex.ntmfInputB.setFill(1000);
		heatex.setPower(1000);
		server.tickServer(() -> true);
		assertTrue(heatex.ffInputA.contents().isEmpty());
		// All 100 units move to the output with the same amount; only their heat drops.
		assertEquals(100, heatex.ffOutputA.contents().amount());
		assertEquals(0, LftrFluidData.heat(heatex.ffOutputA.contents().data()));
		// 100 000 heat makes 333 hot coolant at 300 each
		assertEquals(333, heatex.ntmfOutputB.getFill());
		// 333 × 300 = 99 900 of the 100 000 is used, so the remaining 100 stays in heatEnergy for
		// the next tick.
		assertEquals(100, heatex.heatEnergy);

		// button 1 turns loop B to air (an unknown button is refused); without power nothing is cooled, but stored heat still heats B
		assertTrue(menu.clickMenuButton(player, 1));
		assertFalse(menu.clickMenuButton(player, 7));
		// Button 1 sets coolantMode to 0 and switches loop B's tanks to air in and hot air out.
		assertEquals(0, heatex.coolantMode);
		assertEquals(NTMFluids.AIR, heatex.ntmfInputB.getTankType());
		assertEquals(CursedFluids.hotAir(), heatex.ntmfOutputB.getTankType());
		heatex.ffInputA.replace(new TaggedFluidStack(CursedFluids.fluoride(), 10, LftrFluidData.create(Map.of("flibe", 1.0), 500)));
		heatex.ntmfInputB.setFill(100);
		heatex.setPower(0);
		server.tickServer(() -> true);
		// With no power the 10 salt are not cooled and stay in the input.
		assertEquals(10, heatex.ffInputA.contents().amount());
		// air: 2 in, 3 out for 50 heat; 100 heat runs it twice
		assertEquals(96, heatex.ntmfInputB.getFill());
		// 100 − 2 × 2 = 96 air remain and 2 × 3 = 6 hot air are made.
		assertEquals(6, heatex.ntmfOutputB.getFill());
		assertEquals(0, heatex.heatEnergy);
		player.discard();
	}

	/**
	 * Also used by HPBoilerTest: spawns the named player one up and 2.5 along z from pos and right
	 * clicks the block's top, which leaves its menu in player.containerMenu.
	 */
	static ServerPlayer open(ServerLevel level, BlockPos pos, String name) {
		ServerPlayer player = new ServerPlayer(level, name);
		player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 2.5);
		level.addFreshEntity(player);
		level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
		return player;
	}
}
