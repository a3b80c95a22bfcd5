/*
 * Sends serverbound payloads through the packet wire as a named player and then checks the
 * server-side state they were meant to change. The first test covers payloads tied to an open
 * menu: duct gauge, elevator floor, PWR terminal and fuzzy identifier. The second covers item,
 * player, control panel and APR payloads, including an APR core built and assembled through its
 * highlight. The third shows that a payload for a menu other than the open one, or from a
 * spectator, leaves the machine unchanged. Each case has its own player and position near x 125000
 * so the cases do not meet.
 */
package com.cytavo.packet;

import static com.cytavo.inventory.container.MenuTesting.level;
import static com.cytavo.inventory.container.MenuTesting.open;
import static com.cytavo.inventory.container.MenuTesting.player;
import static com.cytavo.inventory.container.MenuTesting.spectator;
import static com.cytavo.inventory.container.MenuTesting.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.control.EditorSession;
import com.cytavo.inventory.container.APRMainMenu;
import com.cytavo.inventory.container.ControlPanelMenu;
import com.cytavo.blockentity.machine.pwr.PWRTerminalBlockEntity;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.blocks.ModBlocks;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Each serverbound payload reaches its handler through the wire and changes the server as it says. The payloads a
 * machine's or an item's own test sends already (its settings, labels, edits, radio, upgrade, advisor) are left to it.
 */
class ServerboundPayloadTest {
	/**
	 * The wire attributes a serverbound payload to clientPlayer, so it is set before each send.
	 */
	private static void send(ServerPlayer player, CustomPacketPayload payload) {
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(payload);
	}

	/**
	 * True if at least one payload of the given type was recorded for the player.
	 */
	private static boolean sentTo(ServerPlayer player, Class<?> type) {
		return !TestServer.sentTo(player, type, 0).isEmpty();
	}

	@Test
	void menuPayloadsChangeTheMachineBehindTheOpenMenu() {
		// Each machine below is placed 20 blocks further along x, so no two share space.
		int x = 125000;
		BlockPos pos = new BlockPos(x, 80, 0);
		ServerPlayer player = player("payload_gauge", pos);
		int menu = open("cytavo:fluid_duct_gauge_mdl", pos, player, new ItemStack(ModItems.SCREWDRIVER.get())).containerId;
		// The payload carries the menu's container id; the handler uses it to find the gauge
		// behind the open menu.
		send(player, new DuctGaugeMaximumPayload(menu, 12_345L));
		assertEquals(12_345L, ((DuctGaugeBlockEntity) level().getBlockEntity(pos)).maximum());

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_floor", pos);
		menu = open("cytavo:elevator_s6floor", pos, player, new ItemStack(ModItems.SCREWDRIVER.get())).containerId;
		send(player, new ElevatorFloorActionPayload(menu, pos, 3));
		assertEquals(3, ((ElevatorFloorBlockEntity) level().getBlockEntity(pos)).floor());

		// A lone terminal's master setting is stored on its storage.
		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_terminal", pos);
		menu = open("cytavo:lwr_terminal", pos, player, ItemStack.EMPTY).containerId;
		// MASTER sets the terminal's master value; with a single terminal it is stored on its
		// first payload entry, where 0.8 is read back.
		send(player, new PWRMenuActionPayload(menu, PWRMenuActionPayload.Action.MASTER, 0, 0.8, ""));
		assertEquals(0.8, ((PWRTerminalBlockEntity) level().getBlockEntity(pos)).payloads().getFirst().master());

		// The identifier on the cursor of any open menu learns the fluid the screen names.
		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_learn", pos);
		AbstractContainerMenu open = open("cytavo:hp_boiler", pos, player, ItemStack.EMPTY);
		ItemStack identifier = new ItemStack(CursedItems.FUZZY_IDENTIFIER.get());
		open.setCarried(identifier);
		// The payload names the fluid by its registry id; the handler sets it on the identifier
		// the menu carries on its cursor.
		send(player, new FuzzyTankLearnPayload(open.containerId, BuiltInRegistries.FLUID.getKey(NTMFluids.MERCURY)));
		assertSame(NTMFluids.MERCURY, FuzzyIdentifierItem.fluid(identifier));
	}

	@Test
	void itemPanelAndPlayerPayloadsChangeWhatTheyName() {
		BlockPos pos = new BlockPos(125400, 80, 0);
		ServerPlayer player = player("payload_player", pos);
		// A forced backstab costs the player 4 health and tells its client.
		float health = player.getHealth();
		// The true flag forces the backstab; it costs 4 health and also sends a
		// DigammaEffectPayload to the player's client.
		send(player, new DigammaActionPayload(DigammaActionPayload.BACKSTAB, 0, true));
		assertEquals(health - 4, player.getHealth(), 1e-4);
		assertTrue(sentTo(player, DigammaEffectPayload.class));

		// The laser pointer request fires the owned detonator's beam at the aimed block.
		player.getInventory().setItem(20, new ItemStack(ModItems.LASER_DETONATOR.get()));
		player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 1.5);
		// The iron crate is the block aimed at: 8 blocks along z from the core position and one
		// up, in line with the player.
		level().setBlock(pos.offset(0, 1, 8), ModBlocks.CRATE_IRON.get().defaultBlockState(), Block.UPDATE_ALL);
		PacketWire.sent().clear();
		send(player, new LaserPointRequest());
		assertTrue(sentTo(player, LaserGlowPayload.class));

		// The control panel's editor: the next tick after opening it sends the definition and the
		// variables; debugger and endpoint requests are answered.
		BlockPos panelPos = new BlockPos(125500, 80, 0);
		ServerPlayer editor = player("payload_panel", panelPos);
		ControlPanelMenu panel = assertInstanceOf(ControlPanelMenu.class, open("cytavo:control_panel_custom", panelPos, editor, new ItemStack(ModItems.SCREWDRIVER.get())));
		PacketWire.sent().clear();
		// The definition and variables are sent on the tick after opening, not at opening, so one
		// tick is run first.
		TestServer.tick(1);
		assertTrue(sentTo(editor, ControlPanelEditorPayload.class) && sentTo(editor, PanelRuntimeViewPayload.class));
		EditorSession session = EditorSession.of(panel);
		PacketWire.sent().clear();
		// A random UUID serves as the debugger id; any id gets an answer.
		send(editor, new PanelDebuggerRequest(session, UUID.randomUUID()));
		assertTrue(sentTo(editor, PanelRuntimeViewPayload.class));
		send(editor, new PanelEndpointRequest(session, List.of(pos)));
		assertTrue(sentTo(editor, PanelEndpointPayload.class));

		// The APR core's configuration takes valid radii; a highlight request is answered.
		BlockPos aprPos = new BlockPos(125600, 80, 0);
		ServerPlayer builder = player("payload_apr", aprPos);
		int menu = open("cytavo:apr_core", aprPos, builder, ItemStack.EMPTY).containerId;
		APRCoreBlockEntity core = (APRCoreBlockEntity) level().getBlockEntity(aprPos);
		// Two radii give two chambers, and chamber 1 takes radius 12; false here means no
		// highlight.
		send(builder, new APRConfigurationPayload(menu, new int[] {6, 12}, false));
		assertEquals(2, core.chamberCount());
		assertEquals(12, core.radius(1));
		// With the flag set the request is a highlight, so the radii 6 and 8 are not stored and
		// chamber 1 keeps 12; the answer is a result payload.
		send(builder, new APRConfigurationPayload(menu, new int[] {6, 8}, true));
		assertEquals(12, core.radius(1));
		assertTrue(sentTo(builder, APRConfigurationResultPayload.class));

		// A creative builder's highlight builds the structure; the core then assembles on use and its
		// second use opens its main menu, which takes the control target within 10 to 100.
		for (int dx = -32; dx <= 32; dx += 16) for (int dz = -32; dz <= 32; dz += 16)
			level().setBlock(aprPos.offset(dx, -20, dz), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		// Instant build, as for a creative player, so the highlight request builds the structure
		// instead of only showing it.
		builder.getAbilities().instabuild = true;
		send(builder, new APRConfigurationPayload(menu, new int[] {6, 12}, true));
		// The configuration menu is closed first so the use below goes to the core itself.
		builder.closeContainer();
		use(builder, aprPos, ItemStack.EMPTY);
		assertTrue(core.assembled());
		use(builder, aprPos, ItemStack.EMPTY);
		APRMainMenu main = assertInstanceOf(APRMainMenu.class, builder.containerMenu);
		send(builder, new APRControlPayload(main.containerId, 55));
		// 5 is outside the 10 to 100 range and is ignored, so the target stays at the accepted 55.
		send(builder, new APRControlPayload(main.containerId, 5));
		assertEquals(55, core.targetControl());
		assertTrue(main.clickMenuButton(builder, APRMainMenu.NEXT));
		// The first NEXT moves to page 1; the second is refused, so the menu stops at page 1.
		assertFalse(main.clickMenuButton(builder, APRMainMenu.NEXT));
		assertEquals(1, core.page());
	}

	@Test
	void payloadsForAnotherMenuOrFromSpectatorsChangeNothing() {
		BlockPos pos = new BlockPos(125800, 80, 0);
		ServerPlayer player = player("payload_stale", pos);
		int menu = open("cytavo:coolant_heatex", pos, player, ItemStack.EMPTY).containerId;
		CoolantHeatexBlockEntity heatex = (CoolantHeatexBlockEntity) level().getBlockEntity(pos);
		int amount = heatex.amountToCool;
		// The id is one past the open menu's, so the handler ignores it.
		send(player, new CoolantHeatexConfigurationPayload(menu + 1, amount + 5, 3));
		player.closeContainer();
		// The id is right but the menu is closed, so the payload is ignored as well and
		// amountToCool keeps its value.
		send(player, new CoolantHeatexConfigurationPayload(menu, amount + 5, 3));
		assertEquals(amount, heatex.amountToCool);

		ServerPlayer spectator = spectator("payload_spectator", pos);
		spectator.openMenu(heatex);
		// A spectator may open the menu, but its configuration payload still changes nothing.
		send(spectator, new CoolantHeatexConfigurationPayload(spectator.containerMenu.containerId, amount + 5, 3));
		assertEquals(amount, heatex.amountToCool);
	}
}
