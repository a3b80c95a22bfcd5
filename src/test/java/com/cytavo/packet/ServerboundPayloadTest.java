package com.cytavo.packet;

import static com.cytavo.inventory.container.MenuTesting.level;
import static com.cytavo.inventory.container.MenuTesting.place;
import static com.cytavo.inventory.container.MenuTesting.player;
import static com.cytavo.inventory.container.MenuTesting.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blockentity.machine.RegexFilterBlockEntity;
import com.cytavo.blockentity.machine.RegexFilterRule;
import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;
import com.cytavo.blockentity.machine.lftr.SaltSeparatorBlockEntity;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorRadioData;
import com.cytavo.control.EditorSession;
import com.cytavo.control.PanelEditTransaction;
import com.cytavo.inventory.container.APRMainMenu;
import com.cytavo.inventory.container.AdvisorMenu;
import com.cytavo.inventory.container.ControlPanelMenu;
import com.cytavo.blockentity.machine.pwr.PWRTerminalBlockEntity;
import com.cytavo.inventory.container.CrateLabelMenu;
import com.cytavo.inventory.container.CursedRBMKAutoMenu;
import com.cytavo.inventory.container.ElevatorRadioMenu;
import com.cytavo.inventory.container.CursedMenus;
import com.cytavo.inventory.container.CursedZirnoxMenu;
import com.cytavo.inventory.container.DfcPulserMenu;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKConsoleBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.blocks.ModBlocks;
import com.hbm.items.ModItems;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Each serverbound payload reaches its handler through the wire and changes the server as it says. */
class ServerboundPayloadTest {
	private static void send(ServerPlayer player, CustomPacketPayload payload) {
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(payload);
	}

	private static AbstractContainerMenu open(String id, BlockPos pos, ServerPlayer player, ItemStack held) {
		place(id, pos);
		use(player, pos, held);
		return player.containerMenu;
	}

	private static boolean sentTo(ServerPlayer player, Class<?> type) {
		return PacketWire.sent().stream().anyMatch(sent -> sent.clientbound() && sent.player() == player && type.isInstance(sent.payload()));
	}

	@Test
	void menuPayloadsChangeTheMachineBehindTheOpenMenu() {
		int x = 125000;
		BlockPos pos = new BlockPos(x, 80, 0);
		ServerPlayer player = player("payload_heatex", pos);
		int menu = open("cytavo:coolant_heatex", pos, player, ItemStack.EMPTY).containerId;
		send(player, new CoolantHeatexConfigurationPayload(menu, 250, 4));
		CoolantHeatexBlockEntity heatex = (CoolantHeatexBlockEntity) level().getBlockEntity(pos);
		assertEquals(250, heatex.amountToCool);
		assertEquals(4, heatex.tickDelay);

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_boiler", pos);
		menu = open("cytavo:hp_boiler", pos, player, ItemStack.EMPTY).containerId;
		HPBoilerBlockEntity boiler = (HPBoilerBlockEntity) level().getBlockEntity(pos);
		int target = boiler.compression() == 2 ? 1 : 2;
		send(player, new HPBoilerConfigurationPayload(menu, target));
		assertEquals(target, boiler.compression());
		assertTrue(sentTo(player, HPBoilerConfigurationResultPayload.class));

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_gauge", pos);
		menu = open("cytavo:fluid_duct_gauge_mdl", pos, player, new ItemStack(ModItems.SCREWDRIVER.get())).containerId;
		send(player, new DuctGaugeMaximumPayload(menu, 12_345L));
		assertEquals(12_345L, ((DuctGaugeBlockEntity) level().getBlockEntity(pos)).maximum());

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_label", pos);
		place("hbm:crate_iron", pos);
		CrateBlockEntity crate = (CrateBlockEntity) level().getBlockEntity(pos);
		CursedMenus.CRATE_LABEL.open(player, crate, Direction.NORTH);
		CrateLabelMenu label = (CrateLabelMenu) player.containerMenu;
		send(player, new CrateLabelPayload(label.containerId, label.sideIndex, "Fuel rods"));
		send(player, new CrateLabelPayload(label.containerId, (label.sideIndex + 1) % 4, "Other side"));
		assertEquals("Fuel rods", crate.label(label.sideIndex));
		assertEquals("", crate.label((label.sideIndex + 1) % 4));
		send(player, new CrateLabelPayload(label.containerId, 255, ""));
		assertSame(player.inventoryMenu, player.containerMenu);

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_emitter", pos);
		menu = open("hbm:dfc_emitter", pos, player, ItemStack.EMPTY).containerId;
		DfcEmitterBlockEntity emitter = (DfcEmitterBlockEntity) level().getBlockEntity(pos);
		boolean on = emitter.isOn;
		send(player, new DfcSettingsPayload(menu, 0, 42, 0, ""));
		send(player, new DfcSettingsPayload(menu, 1, 0, 0, ""));
		assertEquals(42, emitter.watts);
		assertEquals(!on, emitter.isOn);
		send(player, new DfcSettingsPayload(menu, 0, 101, 0, ""));
		assertEquals(42, emitter.watts);

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_receiver", pos);
		menu = open("hbm:dfc_receiver", pos, player, ItemStack.EMPTY).containerId;
		send(player, new DfcSettingsPayload(menu, 0, 0, 0.25, ""));
		assertEquals(0.25, ((DfcReceiverBlockEntity) level().getBlockEntity(pos)).dfc$level());

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_exchanger", pos);
		menu = open("cytavo:dfc_exchanger", pos, player, ItemStack.EMPTY).containerId;
		send(player, new DfcSettingsPayload(menu, 0, 7, 0, ""));
		send(player, new DfcSettingsPayload(menu, 1, 0, 0, ""));
		CoreExchangerBlockEntity exchanger = (CoreExchangerBlockEntity) level().getBlockEntity(pos);
		assertEquals(7, exchanger.amountToHeat);
		assertEquals(1, exchanger.tickDelay);

		// The pulser answers only a menu that logged in with its code, and only for a few ticks.
		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_pulser", pos);
		DfcPulserMenu pulser = assertInstanceOf(DfcPulserMenu.class, open("cytavo:dfc_pulser", pos, player, ItemStack.EMPTY));
		CorePulserBlockEntity detonator = (CorePulserBlockEntity) level().getBlockEntity(pos);
		send(player, new DfcSettingsPayload(pulser.containerId, 30, 0, 0, "1234"));
		assertEquals(1, pulser.authentication);
		send(player, new DfcSettingsPayload(pulser.containerId, 1, 0, 0, ""));
		assertFalse(detonator.isOn);
		send(player, new DfcSettingsPayload(pulser.containerId, 0, 0, 0, "4321"));
		assertEquals(0, pulser.authentication);
		send(player, new DfcSettingsPayload(pulser.containerId, 1, 1, 0, ""));
		assertFalse(detonator.isOn);

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_zirnox", pos);
		CursedZirnoxMenu zirnox = assertInstanceOf(CursedZirnoxMenu.class, open("hbm:reactor_zirnox", pos, player, ItemStack.EMPTY));
		ReactorZirnoxBlockEntity reactor = (ReactorZirnoxBlockEntity) level().getBlockEntity(pos);
		send(player, new CursedZirnoxControlPayload(zirnox.containerId, CursedZirnoxControlPayload.RODS, 35));
		send(player, new CursedZirnoxControlPayload(zirnox.containerId, CursedZirnoxControlPayload.VALVE, 1));
		assertEquals(35, reactor.cursed$rodsTarget());
		assertTrue(reactor.cursed$valveOpen());
		player.closeContainer();
		assertFalse(reactor.cursed$valveOpen());

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_separator", pos);
		menu = open("cytavo:salt_separator", pos, player, ItemStack.EMPTY).containerId;
		send(player, new SaltSeparatorRecipePayload(menu, "cytavo:salt_separator/uranium233"));
		assertEquals("cytavo:salt_separator/uranium233", ((SaltSeparatorBlockEntity) level().getBlockEntity(pos)).module.getRecipeName());

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_regex", pos);
		menu = open("cytavo:regex_filter", pos, player, ItemStack.EMPTY).containerId;
		RegexFilterBlockEntity filter = (RegexFilterBlockEntity) level().getBlockEntity(pos);
		send(player, new RegexFilterActionPayload(menu, pos, 0, RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.RESOURCE_ID, "hbm:.*"));
		send(player, new RegexFilterActionPayload(menu, pos, 0, RegexFilterActionPayload.Action.ADD, -1, RegexFilterRule.Mode.RESOURCE_ID, "cytavo:.*"));
		assertEquals(1, filter.rules().size());
		assertEquals(RegexFilterBlockEntity.Refusal.STALE, ((com.cytavo.inventory.container.RegexFilterMenu) player.containerMenu).responseRefusal());

		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_floor", pos);
		menu = open("cytavo:elevator_s6floor", pos, player, new ItemStack(ModItems.SCREWDRIVER.get())).containerId;
		send(player, new ElevatorFloorActionPayload(menu, pos, 3));
		assertEquals(3, ((ElevatorFloorBlockEntity) level().getBlockEntity(pos)).floor());

		// A lone terminal's master setting is stored on its storage.
		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_terminal", pos);
		menu = open("cytavo:lwr_terminal", pos, player, ItemStack.EMPTY).containerId;
		send(player, new PWRMenuActionPayload(menu, PWRMenuActionPayload.Action.MASTER, 0, 0.8, ""));
		assertEquals(0.8, ((PWRTerminalBlockEntity) level().getBlockEntity(pos)).payloads().getFirst().master());

		// The RBMK console's scram latches the automatic columns in its area; the column's own menu
		// acknowledges it. (The stand-in has no RBMK blocks: the block entities are set in place.)
		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_rbmk", pos);
		BlockPos columnPos = pos.east(2);
		level().setBlock(columnPos, ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		level().setBlock(pos, ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		RBMKControlAutoBlockEntity column = new RBMKControlAutoBlockEntity(columnPos, level().getBlockState(columnPos));
		RBMKConsoleBlockEntity console = new RBMKConsoleBlockEntity(pos, level().getBlockState(pos));
		level().setBlockEntity(column);
		level().setBlockEntity(console);
		player.openMenu(console);
		send(player, new CursedRBMKScramPayload(player.containerMenu.containerId));
		assertTrue(column.cursed$scrammed());
		player.openMenu(column);
		assertInstanceOf(CursedRBMKAutoMenu.class, player.containerMenu);
		send(player, new CursedRBMKAcknowledgePayload(player.containerMenu.containerId, false));
		assertFalse(column.cursed$scrammed());

		// The identifier on the cursor of any open menu learns the fluid the screen names.
		pos = new BlockPos(x += 20, 80, 0);
		player = player("payload_learn", pos);
		AbstractContainerMenu open = open("cytavo:hp_boiler", pos, player, ItemStack.EMPTY);
		ItemStack identifier = new ItemStack(CursedItems.FUZZY_IDENTIFIER.get());
		open.setCarried(identifier);
		send(player, new FuzzyTankLearnPayload(open.containerId, BuiltInRegistries.FLUID.getKey(NTMFluids.MERCURY)));
		assertSame(NTMFluids.MERCURY, FuzzyIdentifierItem.fluid(identifier));
	}

	@Test
	void itemPanelAndPlayerPayloadsChangeWhatTheyName() {
		BlockPos pos = new BlockPos(125400, 80, 0);
		ServerPlayer player = player("payload_upgrade", pos);
		ItemStack upgrade = new ItemStack(CursedItems.UPGRADE_CONTROL.get());
		player.setItemInHand(InteractionHand.MAIN_HAND, upgrade);
		send(player, new ControlUpgradePayload("reactor-7"));
		assertEquals("reactor-7", upgrade.get(CursedDataComponents.FREQUENCY.get()));

		ItemStack radio = new ItemStack(CursedItems.EV_RADIO.get());
		player.setItemInHand(InteractionHand.MAIN_HAND, radio);
		radio.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
		assertInstanceOf(ElevatorRadioMenu.class, player.containerMenu);
		send(player, new ElevatorRadioActionPayload(player.containerMenu.containerId, new ElevatorRadioData(0, 1, -1)));
		assertEquals(new ElevatorRadioData(0, 1, -1), radio.get(CursedDataComponents.RADIO.get()));

		// Dismissing on the advisor's menu sends its view again.
		ItemStack advisor = new ItemStack(CursedItems.ADVISOR.get());
		player.setItemInHand(InteractionHand.MAIN_HAND, advisor);
		advisor.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
		AdvisorMenu advice = assertInstanceOf(AdvisorMenu.class, player.containerMenu);
		PacketWire.sent().clear();
		send(player, new AdvisorDismissPayload(advice.containerId, 0, 1));
		assertTrue(sentTo(player, AdvisorViewPayload.class));
		player.closeContainer();

		// A forced backstab costs the player 4 health and tells its client.
		float health = player.getHealth();
		send(player, new DigammaActionPayload(DigammaActionPayload.BACKSTAB, 0, true));
		assertEquals(health - 4, player.getHealth(), 1e-4);
		assertTrue(sentTo(player, DigammaEffectPayload.class));

		// The laser pointer request fires the owned detonator's beam at the aimed block.
		player.getInventory().setItem(20, new ItemStack(ModItems.LASER_DETONATOR.get()));
		player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 1.5);
		level().setBlock(pos.offset(0, 1, 8), ModBlocks.CRATE_IRON.get().defaultBlockState(), Block.UPDATE_ALL);
		PacketWire.sent().clear();
		send(player, new LaserPointRequest());
		assertTrue(sentTo(player, LaserGlowPayload.class));

		// The control panel's editor: opening it sends the definition and the variables; an edit of the
		// opened definition applies once; debugger and endpoint requests are answered.
		BlockPos panelPos = new BlockPos(125500, 80, 0);
		ServerPlayer editor = player("payload_panel", panelPos);
		ControlPanelMenu panel = assertInstanceOf(ControlPanelMenu.class, open("cytavo:control_panel_custom", panelPos, editor, new ItemStack(ModItems.SCREWDRIVER.get())));
		PacketWire.sent().clear();
		panel.broadcastChanges();
		assertTrue(sentTo(editor, ControlPanelEditorPayload.class) && sentTo(editor, PanelRuntimeViewPayload.class));
		EditorSession session = EditorSession.of(panel);
		ControlPanelBlockEntity host = (ControlPanelBlockEntity) level().getBlockEntity(panelPos);
		send(editor, new ControlPanelEditPayload(session, PanelEditTransaction.captureDefinition(host.panel()), List.of()));
		assertTrue(panel.applied());
		assertTrue(sentTo(editor, ControlPanelEditResultPayload.class));
		PacketWire.sent().clear();
		send(editor, new PanelDebuggerRequest(session, UUID.randomUUID()));
		assertTrue(sentTo(editor, PanelRuntimeViewPayload.class));
		send(editor, new PanelEndpointRequest(session, List.of(pos)));
		assertTrue(sentTo(editor, PanelEndpointPayload.class));

		// The APR core's configuration takes valid radii; a highlight request is answered.
		BlockPos aprPos = new BlockPos(125600, 80, 0);
		ServerPlayer builder = player("payload_apr", aprPos);
		int menu = open("cytavo:apr_core", aprPos, builder, ItemStack.EMPTY).containerId;
		APRCoreBlockEntity core = (APRCoreBlockEntity) level().getBlockEntity(aprPos);
		send(builder, new APRConfigurationPayload(menu, new int[] {6, 12}, false));
		assertEquals(2, core.chamberCount());
		assertEquals(12, core.radius(1));
		send(builder, new APRConfigurationPayload(menu, new int[] {6, 8}, true));
		assertEquals(12, core.radius(1));
		assertTrue(sentTo(builder, APRConfigurationResultPayload.class));

		// A creative builder's highlight builds the structure; the core then assembles on use and its
		// second use opens its main menu, which takes the control target within 10 to 100.
		for (int dx = -32; dx <= 32; dx += 16) for (int dz = -32; dz <= 32; dz += 16)
			level().setBlock(aprPos.offset(dx, -20, dz), ModBlocks.DECO_RBMK.get().defaultBlockState(), Block.UPDATE_ALL);
		builder.getAbilities().instabuild = true;
		send(builder, new APRConfigurationPayload(menu, new int[] {6, 12}, true));
		builder.closeContainer();
		use(builder, aprPos, ItemStack.EMPTY);
		assertTrue(core.assembled());
		use(builder, aprPos, ItemStack.EMPTY);
		APRMainMenu main = assertInstanceOf(APRMainMenu.class, builder.containerMenu);
		send(builder, new APRControlPayload(main.containerId, 55));
		send(builder, new APRControlPayload(main.containerId, 5));
		assertEquals(55, core.targetControl());
		assertTrue(main.clickMenuButton(builder, APRMainMenu.NEXT));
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
		send(player, new CoolantHeatexConfigurationPayload(menu + 1, amount + 5, 3));
		player.closeContainer();
		send(player, new CoolantHeatexConfigurationPayload(menu, amount + 5, 3));
		assertEquals(amount, heatex.amountToCool);

		ServerPlayer spectator = new ServerPlayer(level(), "payload_spectator") {
			@Override public boolean isSpectator() { return true; }
		};
		spectator.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
		level().addFreshEntity(spectator);
		spectator.openMenu(heatex);
		send(spectator, new CoolantHeatexConfigurationPayload(spectator.containerMenu.containerId, amount + 5, 3));
		assertEquals(amount, heatex.amountToCool);
	}
}
