/*
 * Configures a high-pressure boiler by payload and reads the server's reply from the packet log.
 * It checks how the compression picks the output steam and the heat needed per batch, and how heat
 * from an RTG heater below becomes steam in one tick. It also covers which requests are refused
 * and keep the old setting, and how a boiler with nothing beneath it loses heat.
 */
package com.cytavo.blockentity.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.packet.HPBoilerConfigurationPayload;
import com.cytavo.packet.HPBoilerConfigurationResultPayload;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.packet.PacketWire;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class HPBoilerTest {
	@Test
	void configuredBoilerChainsWaterToHotSteamOnHeatFromBelow() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(21100, 100, 0);
		level.setBlock(pos.below(), CursedBlocks.HEATER_RT.get().defaultBlockState(), Block.UPDATE_ALL);
		level.setBlock(pos, CursedBlocks.HP_BOILER.get().defaultBlockState(), Block.UPDATE_ALL);
		RTGHeaterBlockEntity heater = (RTGHeaterBlockEntity) level.getBlockEntity(pos.below());
		HPBoilerBlockEntity boiler = (HPBoilerBlockEntity) level.getBlockEntity(pos);
		ServerPlayer player = CoolantHeatexTest.open(level, pos, "boiler_operator");
		// configure returns whether the request was accepted and the compression then in force.
		assertEquals(List.of(true, 2), configure(player, 2));
		// water -> steam (1:10, 100 heat) -> hot steam (10:1, 300 heat): 1 water to 1 hot steam, 400 / 1.5 heat
		assertEquals(2, boiler.compression());
		// 400 / 1.5 is 266.67, and the fraction is dropped, giving 266.
		assertEquals(266, boiler.heatRequired());
		assertEquals(NTMFluids.HOTSTEAM, boiler.output.getTankType());

		boiler.input.setFill(1000);
		// A tenth of 100 000 is 10 000; 10 000 / 266 gives 37 batches using 9 842, and the
		// remaining 158 stays in boiler.heat.
		heater.setHeatStored(100_000);
		server.tickServer(() -> true);
		// a tenth of the heater's heat comes up: 37 batches of 266
		assertEquals(37, boiler.output.getFill());
		// Each batch takes one water: 1000 − 37 = 963.
		assertEquals(963, boiler.input.getFill());
		assertTrue(boiler.running);
		assertTrue(boiler.heat < 266 && heater.heatEnergy < 91_000);
		player.discard();
	}

	@Test
	void shortChainsRefusalsAndAColdBoilerFollowTheRules() {
		MinecraftServer server = TestServer.get();
		ServerLevel level = server.overworld();
		BlockPos pos = new BlockPos(21100, 100, 200);
		level.setBlock(pos, CursedBlocks.HP_BOILER.get().defaultBlockState(), Block.UPDATE_ALL);
		HPBoilerBlockEntity boiler = (HPBoilerBlockEntity) level.getBlockEntity(pos);
		ServerPlayer player = CoolantHeatexTest.open(level, pos, "boiler_tinkerer");
		// ultrahot steam has no further step, so asking for 10 chains 4
		assertEquals(List.of(true, 4), configure(player, 10));
		assertEquals(NTMFluids.ULTRAHOTSTEAM, boiler.output.getTankType());
		// out of range: refused, the reply carries the compression in force
		assertEquals(List.of(false, 4), configure(player, 0));
		// 100 000 water fits 64 000 batches of 100, not 64 000 batches of 1
		boiler.input.setFill(100_000);
		assertEquals(List.of(false, 4), configure(player, 2));
		// The refused request left the tank untouched.
		assertEquals(100_000, boiler.input.getFill());

		// nothing below: heat bleeds off by a thousandth a tick
		boiler.input.setFill(0);
		boiler.hbm$syncSet$HPBoilerBlockEntity$heat(5000);
		server.tickServer(() -> true);
		// A thousandth of 5000 is 5, leaving 4995.
		assertEquals(4995, boiler.heat);
		player.discard();
	}

	private static List<Object> configure(ServerPlayer player, int compression) {
		// The log size is noted first, so result sees only the reply to this one request.
		int sent = PacketWire.sent().size();
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(new HPBoilerConfigurationPayload(player.containerMenu.containerId, compression));
		return result(player, sent);
	}

	/** The reply sent to the player since the index: accepted, compression. */
	private static List<Object> result(ServerPlayer player, int from) {
		List<HPBoilerConfigurationResultPayload> replies = TestServer.sentTo(player, HPBoilerConfigurationResultPayload.class, from);
		assertEquals(1, replies.size());
		ByteBuf buf = Unpooled.buffer();
		replies.getFirst().toBytes(buf);
		assertEquals(player.containerMenu.containerId, buf.readInt());
		// After the container id come the accepted flag and the compression as an unsigned byte,
		// read back in that order.
		return List.of(buf.readBoolean(), (int) buf.readUnsignedByte());
	}
}
