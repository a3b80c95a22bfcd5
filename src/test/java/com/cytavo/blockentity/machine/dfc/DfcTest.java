/*
 * Tests the DFC machines around a core: the host's emitter, absorber, stabilizer and core, and the
 * addon's exchanger, creative emitter, reinforced absorber and pulser. Blocks come from the
 * DfcTesting helpers, which place cores, rings of components and single components facing a given
 * way. The addon's state on host block entities is read by casting them to DfcCore, DfcEmitter,
 * DfcAbsorber and DfcTarget. Settings travel as DfcSettingsPayload through the menu the player has
 * open, so a component's menu must be open before send reaches it.
 */
package com.cytavo.blockentity.machine.dfc;

import static com.cytavo.TestServer.clearAround;
import static com.cytavo.TestServer.tick;
import static com.cytavo.blockentity.machine.dfc.DfcTesting.component;
import static com.cytavo.blockentity.machine.dfc.DfcTesting.core;
import static com.cytavo.blockentity.machine.dfc.DfcTesting.load;
import static com.cytavo.blockentity.machine.dfc.DfcTesting.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.fluid.CursedOsmiridiumBlock;
import com.cytavo.entity.effect.AbsorberShrapnelEntity;
import com.cytavo.entity.effect.FolkvangrEntity;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.packet.DfcSettingsPayload;
import com.hbm.api.fluidmk2.FluidCaps;
import com.hbm.api.fluidmk2.FluidFace;
import com.hbm.api.fluidmk2.FluidHandler;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.hbm.blocks.ModBlocks;
import com.hbm.inventory.fluid.NTMFluids;
import com.hbm.packet.PacketWire;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The DFC: components around a core, each test at its own place in x 30000..34999. */
class DfcTest {
	/**
	 * One overworld for every test; each works at its own z, 600 apart, and clears its area when
	 * done.
	 */
	private static final ServerLevel LEVEL = TestServer.get().overworld();

	/**
	 * Spawns the player two blocks above near and makes them PacketWire.clientPlayer, the sender
	 * of later payloads.
	 */
	private static ServerPlayer player(String name, BlockPos near) {
		ServerPlayer player = TestServer.player(name, near.getX() + 0.5, near.getY() + 2, near.getZ() + 0.5);
		PacketWire.clientPlayer = player;
		return player;
	}

	/**
	 * Sets clientPlayer again, then sends an action with an integer, a decimal and a text for the
	 * player's current menu. What each action means depends on which component's menu is open.
	 */
	private static void send(ServerPlayer player, int action, long integer, double decimal, String text) {
		PacketWire.clientPlayer = player;
		PacketWire.sendToServer(new DfcSettingsPayload(player.containerMenu.containerId, action, integer, decimal, text));
	}

	@Test
	void emitterFeedsTheCoreWhichBurnsFuelIntoHeatAndPowerForTheAbsorber() {
		BlockPos at = new BlockPos(30_000, 100, 0);
		DfcChamberBlockEntity core = core(at, true);
		DfcTesting.Ring ring = DfcTesting.Ring.around(at);
		// The ring has already placed an emitter, an absorber and a stabilizer aimed at the core.
		DfcEmitterBlockEntity emitter = ring.emitter();
		DfcReceiverBlockEntity absorber = ring.absorber();
		DfcStabilizerBlockEntity stabilizer = ring.stabilizer();
		// Each component aims at the block in front of it, on the line to the core.
		assertEquals(at.relative(Direction.WEST, 3), ((DfcTarget) emitter).dfc$target());

		// Twenty ticks give twenty shots: 20 × 25,000,000 takes 500,000,000 HE from the emitter's
		// 1,000,000,000. The 19 cooled shots turn 19 × 20 = 380 mB of cryogel into 380 mB of
		// pyrogel.
		tick(20);
		DfcCore state = (DfcCore) core;
		// The emitter pays 500,000 HE per watt (50) each tick, and cools every shot after the first
		// with 20 cryogel, which leaves as pyrogel.
		assertEquals(1_000_000_000L - 20 * 25_000_000L, emitter.power);
		assertEquals(64_000 - 19 * 20, emitter.tank.getFill());
		assertEquals(CursedFluids.pyrogel(), ((DfcEmitter) emitter).dfc$exhaust().getTankType());
		assertEquals(19 * 20, ((DfcEmitter) emitter).dfc$exhaust().getFill());
		// Pipes bring the emitter cryogel and take its pyrogel away.
		BlockPos emitterAt = emitter.getBlockPos();
		// Capability lookups on the emitter's top face resolve to the emitter itself: as a
		// receiver for cryogel, and as a provider offering the 380 mB of pyrogel in its exhaust.
		assertEquals(emitter, FluidCaps.RECEIVER.find(LEVEL, emitterAt, FluidFace.of(Direction.UP, NTMFluids.CRYOGEL)));
		FluidHandler exhaust = FluidCaps.PROVIDER.find(LEVEL, emitterAt, FluidFace.of(Direction.UP, CursedFluids.pyrogel()));
		assertEquals(emitter, exhaust);
		assertEquals(19 * 20, exhaust.getFluidAvailable(CursedFluids.pyrogel(), DataComponentPatch.EMPTY, 0));
		// The stabilizer spends watts^4 (10^4) a tick on the field through its lens; the core counts it and the absorber.
		assertEquals(2_000_000_000L - 20 * 10_000L, stabilizer.power);
		// After 20 × 10,000 HE the stabilizer has 1,999,800,000 left; the core counts it and the
		// absorber.
		assertEquals(1, state.dfc$lastStabilizers());
		assertEquals(1, state.dfc$absorberCount());
		// The core burns the same fuel from both tanks and heats; the absorber turns what it hands out into HE.
		int burnt = 128_000 - core.tanks[0].getFill();
		// The burn is 128,000 minus the current fill, and it is equal in both fuel tanks.
		assertTrue(burnt > 0);
		assertEquals(burnt, 128_000 - core.tanks[1].getFill());
		double temperature = state.dfc$temperature();
		assertTrue(temperature > 100, "temperature " + temperature);
		long power = absorber.power;
		assertTrue(power > 0);
		assertTrue(absorber.tank.getFill() < 64_000);
		// The absorber's spent coolant goes to its exhaust one for one.
		assertEquals(64_000 - absorber.tank.getFill(), ((DfcAbsorber) absorber).dfc$exhaust().getFill());
		// Five more ticks raise both the core temperature and the absorber's stored power.
		tick(5);
		assertTrue(state.dfc$temperature() > temperature && absorber.power > power);
		clearAround(at, 16);
	}

	@Test
	void fuelYieldComesFromTheDfcFuelTraitOfTheFluidData() {
		// The coefficient comes from the fluid data's DFC fuel trait: 1 for deuterium, 1.5 for
		// tritium and 0 for water.
		assertEquals(1F, DfcChamberBlockEntity.fuelCoefficient(NTMFluids.DEUTERIUM));
		assertEquals(1.5F, DfcChamberBlockEntity.fuelCoefficient(NTMFluids.TRITIUM));
		assertEquals(0F, DfcChamberBlockEntity.fuelCoefficient(NTMFluids.WATER));
	}

	@Test
	void settingsPayloadsChangeLevelsOnlyThroughTheOpenMenu() {
		BlockPos at = new BlockPos(30_000, 100, 600);
		// No core here: the components sit at and around a loaded spot, and only their menus
		// matter.
		load(at);
		DfcEmitterBlockEntity emitter = component(at, ModBlocks.DFC_EMITTER.get(), Direction.EAST);
		DfcReceiverBlockEntity absorber = component(at.south(), ModBlocks.DFC_RECEIVER.get(), Direction.EAST);
		DfcStabilizerBlockEntity stabilizer = component(at.north(), ModBlocks.DFC_STABILIZER.get(), Direction.EAST);
		CoreExchangerBlockEntity exchanger = component(at.above(), CursedBlocks.DFC_EXCHANGER.get(), Direction.EAST);
		CreativeEmitterBlockEntity creative = component(at.below(), CursedBlocks.DFC_CEMITTER.get(), Direction.EAST);
		CorePulserBlockEntity pulser = component(at.west(), CursedBlocks.DFC_PULSER.get(), Direction.EAST);
		ServerPlayer player = player("c12_dfc_settings", at);

		// Emitter menu: action 0 sets watts and refuses 101, so 80 stays; action 1 switches the
		// emitter on.
		player.openMenu(emitter);
		send(player, 0, 80, 0, "");
		send(player, 0, 101, 0, "");
		send(player, 1, 0, 0, "");
		assertEquals(80, emitter.watts);
		assertTrue(emitter.isOn);
		// A payload naming another menu id changes nothing.
		PacketWire.sendToServer(new DfcSettingsPayload(player.containerMenu.containerId + 1, 0, 20, 0, ""));
		assertEquals(80, emitter.watts);

		// Absorber menu: action 0 takes the decimal as the level and refuses 1.5, so 0.25 stays.
		player.openMenu(absorber);
		send(player, 0, 0, 0.25, "");
		send(player, 0, 0, 1.5, "");
		assertEquals(0.25, ((DfcAbsorber) absorber).dfc$level());

		// Stabilizer menu: action 0 sets watts to 35.
		player.openMenu(stabilizer);
		send(player, 0, 35, 0, "");
		assertEquals(35, stabilizer.watts);
		// The emitter's menu is closed, so its settings no longer reach it.
		send(player, 1, 0, 0, "");
		assertTrue(emitter.isOn);

		// Exchanger menu: action 0 sets amountToHeat; action 1 sets tickDelay and refuses 0, so 4
		// stays.
		player.openMenu(exchanger);
		send(player, 0, 250, 0, "");
		send(player, 1, 4, 0, "");
		send(player, 1, 0, 0, "");
		assertEquals(250, exchanger.amountToHeat);
		assertEquals(4, exchanger.tickDelay);

		// Creative emitter menu: action 0 selects a preset and refuses 4, so 3 stays; action 2
		// writes 42 into pulses[1].
		player.openMenu(creative);
		send(player, 0, 3, 0, "");
		send(player, 2, 42, 0, "");
		send(player, 0, 4, 0, "");
		assertEquals(3, creative.selected);
		assertEquals(42L, creative.pulses[1]);

		player.openMenu(pulser);
		// Before logging in, the pulser takes no orders; the first code sets it, a wrong one fails.
		send(player, 1, 0, 0, "");
		assertTrue(pulser.isOn);
		// Action 30 with the text 1234 sets the code, after which action 1 switches the pulser
		// off.
		send(player, 30, 0, 0, "1234");
		assertTrue(pulser.codeSet);
		send(player, 1, 0, 0, "");
		assertFalse(pulser.isOn);
		// With the wrong code 4321 entered, the following action 1 leaves the pulser off.
		send(player, 0, 0, 0, "4321");
		send(player, 1, 1, 0, "");
		assertFalse(pulser.isOn);
		// The player is removed so it doesn't stay in the shared level.
		player.discard();
	}

	@Test
	void creativeEmitterFiresItsPresetIntoTheCoreOrDissipatesIt() {
		BlockPos at = new BlockPos(30_000, 100, 1200);
		DfcChamberBlockEntity core = core(at, true);
		// aimed stands five blocks west facing east, straight at the core; astray faces south,
		// away from it.
		CreativeEmitterBlockEntity aimed = component(at.relative(Direction.WEST, 5), CursedBlocks.DFC_CEMITTER.get(), Direction.EAST);
		CreativeEmitterBlockEntity astray = component(at.relative(Direction.SOUTH, 5), CursedBlocks.DFC_CEMITTER.get(), Direction.SOUTH);
		aimed.isOn = true;
		// aimed uses preset 1; astray keeps its starting preset.
		aimed.select(1);
		astray.isOn = true;
		// A reinforced absorber, a receiver of the addon's own type, aims at the core like the host's.
		ReinforcedAbsorberBlockEntity reinforced = component(at.relative(Direction.EAST, 5), CursedBlocks.DFC_REINFORCED.get(), Direction.WEST);
		reinforced.tank.setFill(64_000);
		tick(1);
		// In one tick the core accepts all 20,000,000 of aimed's shot, and aimed's ray ends at the
		// core. astray's 100,000 is dissipated, with nothing accepted.
		assertEquals(20_000_000L, aimed.accepted);
		assertEquals(0L, aimed.dissipated);
		assertEquals(at, aimed.dfc$ray().getBlockPos());
		assertEquals(0L, astray.accepted);
		assertEquals(100_000L, astray.dissipated);
		// The core counts the reinforced absorber only after the second tick.
		tick(1);
		assertEquals(1, ((DfcCore) core).dfc$absorberCount());
		clearAround(at, 16);
	}

	@Test
	void exchangerHeatsCoolantWithTheCoreHeatAndCoolsTheCore() {
		BlockPos at = new BlockPos(30_000, 100, 1800);
		load(at);
		// A bare core with no ring, so only the exchanger changes its temperature.
		DfcChamberBlockEntity core = place(at, ModBlocks.DFC_CORE.get().defaultBlockState());
		CoreExchangerBlockEntity exchanger = component(at.relative(Direction.WEST, 3), CursedBlocks.DFC_EXCHANGER.get(), Direction.EAST);
		// 5000 mB of coolant goes in, and each operation moves 1000.
		exchanger.input.setFill(5_000);
		exchanger.amount(1_000);
		((DfcCore) core).dfc$temperature(2_000);
		tick(1);
		// Coolant (20 °C) to hot coolant (600 °C), 1:1: 1000 units take 1000 × 580 / 20000 = 29 degrees.
		assertEquals(4_000, exchanger.input.getFill());
		// One operation moves 1000 mB to the output as hot coolant and leaves the core at 2000 −
		// 29 = 1971.
		assertEquals(1_000, exchanger.output.getFill());
		assertEquals(NTMFluids.COOLANT_HOT, exchanger.output.getTankType());
		assertEquals(2_000 - 29, ((DfcCore) core).dfc$temperature(), 1e-9);
		// A core no hotter than the hot coolant heats nothing.
		((DfcCore) core).dfc$temperature(550);
		// At 550 the core is below the hot coolant's 600, so the input and the temperature stay as
		// they were.
		tick(1);
		assertEquals(4_000, exchanger.input.getFill());
		assertEquals(550, ((DfcCore) core).dfc$temperature(), 1e-9);
		// Water through two steps (steam, then hot steam) comes out one for one.
		exchanger.setInput(NTMFluids.WATER, 2);
		// setInput with water and grade 2 makes hot steam the output and empties the input tank.
		assertEquals(NTMFluids.HOTSTEAM, exchanger.output.getTankType());
		assertEquals(0, exchanger.input.getFill());
		assertEquals(2, exchanger.compression);
		LEVEL.removeBlock(at, false);
	}

	@Test
	void pulsersDetonateTheCoreAfterThirtySecondsOfCharge() {
		BlockPos at = new BlockPos(30_000, 100, 2400);
		core(at, true);
		// Four blocks above the core, facing down at it.
		CorePulserBlockEntity pulser = component(at.above(4), CursedBlocks.DFC_PULSER.get(), Direction.DOWN);
		DfcCore core = (DfcCore) LEVEL.getBlockEntity(at);
		// The pulser registers with the core on its ticks; the core drops detonation without one.
		tick(1);
		// Without a tick's charge stored the pulser can't start detonation.
		pulser.toggleDetonation();
		// Refused, because the pulser holds no power yet.
		assertFalse(core.dfc$detonation());
		// With full power, the toggle starts detonation.
		pulser.setPower(pulser.getMaxPower());
		pulser.toggleDetonation();
		assertTrue(core.dfc$detonation());
		// Each tick the charge costs 5e12 HE; a pulser that can't pay stops it.
		tick(6);
		// Without refills the charge runs out within six ticks and detonation stops; one tick
		// later the count is back at 0.
		assertFalse(core.dfc$detonation());
		tick(1);
		assertEquals(0, core.dfc$detonationTicks());
		pulser.setPower(pulser.getMaxPower());
		pulser.toggleDetonation();
		// The pulser is recharged before every tick so it can always pay; after 599 ticks the core
		// still stands.
		for (int i = 0; i < 599; i++) {
			pulser.setPower(pulser.getMaxPower());
			tick(1);
		}
		assertEquals(599, core.dfc$detonationTicks());
		assertInstanceOf(DfcChamberBlockEntity.class, LEVEL.getBlockEntity(at));
		// The 600th tick, thirty seconds at twenty ticks a second, detonates the core.
		tick(1);
		// One pulser: the core is removed in a machine blast.
		assertTrue(LEVEL.getBlockState(at).isAir());
		clearAround(at, 200);
	}

	@Test
	void aHotCoreWithoutWorkingCatalystsMeltsDownIntoFolkvangr() {
		BlockPos at = new BlockPos(30_000, 100, 3000);
		DfcChamberBlockEntity core = core(at, true);
		// A catalyst worn out to 100 counts like a missing one.
		core.getItem(0).set(CursedDataComponents.CATALYST_DAMAGE.get(), 100D);
		// Slot 0 holds a catalyst worn to 100 and slot 2 is emptied, so no working catalyst
		// remains.
		core.setItem(2, ItemStack.EMPTY);
		((DfcCore) core).dfc$temperature(1_000);
		// The overload runs 121 ticks; then, with no field jammer near, the core collapses.
		tick(121);
		AABB around = new AABB(at).inflate(20);
		// Nothing has spawned after 121 ticks; the FolkvangrEntity appears on the 122nd.
		assertEquals(0, LEVEL.getEntitiesOfClass(FolkvangrEntity.class, around, e -> true).size());
		tick(1);
		assertEquals(1, LEVEL.getEntitiesOfClass(FolkvangrEntity.class, around, e -> true).size());
		// After the collapse the core temperature no longer changes from tick to tick.
		double collapsed = ((DfcCore) core).dfc$temperature();
		tick(1);
		assertEquals(collapsed, ((DfcCore) core).dfc$temperature());
		clearAround(at, 200);
	}

	@Test
	void beamsOnAnAbsorbersBackAndEmittersWithoutCoolantFail() {
		BlockPos at = new BlockPos(30_000, 100, 3600);
		load(at);
		// The emitter faces east toward an absorber four blocks east that also faces east, so the
		// beam meets its back.
		DfcEmitterBlockEntity emitter = component(at, ModBlocks.DFC_EMITTER.get(), Direction.EAST);
		component(at.relative(Direction.EAST, 4), ModBlocks.DFC_RECEIVER.get(), Direction.EAST);
		// Charged and switched on, with an empty coolant tank.
		emitter.power = 1_000_000_000L;
		emitter.tank.setFill(0);
		emitter.isOn = true;
		tick(1);
		// The beam struck the absorber's back: it is blown apart into eight pieces of shrapnel.
		assertTrue(LEVEL.getBlockState(at.relative(Direction.EAST, 4)).isAir());
		// Eight AbsorberShrapnelEntity pieces lie within three blocks of where the absorber stood.
		assertEquals(8, LEVEL.getEntitiesOfClass(AbsorberShrapnelEntity.class, new AABB(at.relative(Direction.EAST, 4)).inflate(3), e -> true).size());
		// Its coolant used up, the firing emitter melts into osmiridium.
		tick(1);
		// On the second tick the emitter's block becomes osmiridium.
		assertInstanceOf(CursedOsmiridiumBlock.class, LEVEL.getBlockState(at).getBlock());
		clearAround(at, 16);
	}
}
