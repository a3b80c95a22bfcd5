package com.cytavo.packet;

import static com.cytavo.inventory.container.MenuTesting.level;
import static com.cytavo.inventory.container.MenuTesting.place;
import static com.cytavo.inventory.container.MenuTesting.player;
import static com.cytavo.inventory.container.MenuTesting.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.handler.fallout.FalloutFields;
import com.cytavo.inventory.container.PWRTerminalMenu;
import com.hbm.blocks.ModBlocks;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Each clientbound payload goes out, to the players it concerns, when its event happens on the server. */
class ClientboundPayloadTest {
	private static List<Class<?>> sentTo(ServerPlayer player) {
		return PacketWire.sent().stream().filter(sent -> sent.clientbound() && sent.player() == player)
				.<Class<?>>map(sent -> sent.payload().getClass()).toList();
	}

	@Test
	void aJoiningPlayerGetsTheWorldsStateAndItsUpdates() {
		PacketWire.sent().clear();
		BlockPos pos = new BlockPos(126000, 80, 0);
		ServerPlayer player = player("clientbound_joiner", pos);
		List<Class<?>> joined = sentTo(player);
		assertTrue(joined.contains(CursedWindPayload.class) && joined.contains(CataclysmSyncPayload.class), joined::toString);
		// The joiner was given an advisor, which warns of the coal gas it stands in on the next tick,
		// when the seismic state reaches it too.
		level().setBlock(player.blockPosition(), ModBlocks.GAS_COAL.get().defaultBlockState(), Block.UPDATE_ALL);
		PacketWire.sent().clear();
		TestServer.get().tickServer(() -> true);
		List<Class<?>> ticked = sentTo(player);
		assertTrue(ticked.contains(AdvisorAlertPayload.class) && ticked.contains(SeismicSyncPayload.class), ticked::toString);
	}

	@Test
	void machinesItemsAndCommandsSendTheirEffects() {
		BlockPos pos = new BlockPos(126200, 80, 0);
		ServerPlayer player = player("clientbound_effects", pos);
		PacketWire.sent().clear();
		ItemStack geiger = new ItemStack(ModItems.GEIGER_COUNTER.get());
		player.setItemInHand(InteractionHand.MAIN_HAND, geiger);
		geiger.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
		assertTrue(sentTo(player).contains(GeigerReportPayload.class));

		CommandSourceStack source = new CommandSourceStack(CommandSource.NULL, Vec3.atCenterOf(pos), level(), 2, "test",
				Component.literal("test"), TestServer.get(), null);
		assertEquals(1, TestServer.get().getCommands().performPrefixedCommand(source, "/opeffect shake") > 0 ? 1 : 0);
		assertTrue(sentTo(player).contains(OperatorShakePayload.class));

		FalloutFields.add(level(), pos.getX(), pos.getZ(), 40);
		assertTrue(sentTo(player).contains(FalloutSnapshotPayload.class));

		// Opening the terminal sends its view ahead of the menu.
		BlockPos terminal = new BlockPos(126240, 80, 0);
		ServerPlayer operator = player("clientbound_terminal", terminal);
		place("cytavo:lwr_terminal", terminal);
		PacketWire.sent().clear();
		use(operator, terminal, ItemStack.EMPTY);
		assertTrue(operator.containerMenu instanceof PWRTerminalMenu);
		assertTrue(sentTo(operator).contains(PWRMenuViewPayload.class));
		assertFalse(sentTo(player).contains(PWRMenuViewPayload.class));
	}
}
