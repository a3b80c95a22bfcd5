/*
 * Checks, on the shared server, that the addon's wiring on the mod and game buses has run once the
 * mod is constructed. It reads fluid types and temperatures, asks a fluoride bucket for its fluid
 * capability and looks up item tabs through the regex filter's tab rule. It also runs a command
 * and captures its feedback, ticks the server to see the control event system deliver a tick
 * event, and kills two players to see which deaths are recorded. Everything is placed near x 80100
 * so it stays clear of other tests on the same overworld.
 */
package com.cytavo.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlProvider;
import com.cytavo.inventory.fluid.CursedPlacedFluids;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.RegexFilterCreativeTabs;
import com.cytavo.saveddata.PlayerDeaths;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.junit.jupiter.api.Test;

/** FML constructs CursedNeoForge, which wires fluids, tabs, commands, level ticks and deaths through the two buses (x 80000..89999). */
class CursedNeoForgeTest {
	/**
	 * Static, so the server starts when the class loads and the level below is taken from it.
	 */
	static final MinecraftServer SERVER = TestServer.get();
	static final ServerLevel LEVEL = SERVER.overworld();

	@Test
	void wiresItsContentThroughTheModAndGameBuses() {
		// fluids: the finite one has its own type; the classic pair shares one under the still id
		Fluid corium = CursedPlacedFluids.BALECORIUM_FLUID.get();
		// Temperatures are read from the fluid type: 5273 for balecorium, 773 for fluoride.
		assertEquals(5273, corium.getFluidType().getTemperature());
		assertSame(corium.getFluidType(), NeoForgeRegistries.FLUID_TYPES.getValue(Identifier.parse("cytavo:balecorium")));
		Fluid fluoride = CursedPlacedFluids.FLUORIDE_FLUID.source().get();
		// The source and flowing fluoride fluids return the same type object, which is registered
		// once under the still id.
		assertSame(fluoride.getFluidType(), CursedPlacedFluids.FLUORIDE_FLUID.flowing().get().getFluidType());
		assertEquals(773, fluoride.getFluidType().getTemperature());
		// the buckets answer as NeoForge fluid handlers
		ItemStack bucket = new ItemStack(CursedItems.FLUORIDE_BUCKET.get());
		// A stub for the held stack: it reports the bucket's item, and exchange always returns 0,
		// so the handler can be read but nothing it does can change the stack.
		ItemAccess held = new ItemAccess() {
			@Override public ItemResource getResource() { return ItemResource.of(bucket.getItem()); }
			@Override public int exchange(ItemResource to, int amount, net.neoforged.neoforge.transfer.transaction.TransactionContext tx) { return 0; }
		};
		var handler = Capabilities.Fluid.ITEM.getCapability(bucket, held);
		assertSame(fluoride, handler.getResource(0).getFluid());
		// A full bucket reports 1000 units of fluoride in its only slot.
		assertEquals(1000, handler.getAmountAsLong(0));
		// tabs (BuildCreativeModeTabContentsEvent on the mod bus, read by the regex filter's tab rule) and commands (the game bus)
		assertTrue(RegexFilterCreativeTabs.tabs(LEVEL, CursedItems.TITANIUM_SHIELD.get()).contains("minecraft:combat"));
		assertTrue(RegexFilterCreativeTabs.tabs(LEVEL, CursedItems.OXYGEN_BUCKET.get()).contains("minecraft:tools_and_utilities"));
		assertTrue(RegexFilterCreativeTabs.tabs(LEVEL, CursedBlocks.POSTER_SLIZE.get().asItem()).contains("minecraft:building_blocks"));
		List<Component> feedback = new ArrayList<>();
		// Feedback goes into the list instead of a chat. Permission level 2 is what lets the
		// command run, and the null final argument leaves no result callback.
		CommandSourceStack source = new CommandSourceStack(feedback::add, new Vec3(80100.5, 100, 0.5), LEVEL, 2, "parth", Component.literal("parth"), SERVER, null);
		SERVER.getCommands().performPrefixedCommand(source, "/opeffect shake");
		// Only the last message is checked, since the command may send more than one line.
		assertTrue(feedback.getLast().getString().startsWith("Shake sent to "));

		// level tick (Post): the control events' "tick" reaches an endpoint, as it does the panels
		List<ControlEvent> heard = new ArrayList<>();
		BlockPos at = new BlockPos(80100, 100, 0);
		ControlProvider listener = new ControlProvider() {
			@Override public BlockPos getControlPos() { return at; }
			@Override public Level getControlWorld() { return LEVEL; }
			@Override public List<String> getInEvents() { return List.of("tick"); }
			@Override public void receiveEvent(BlockPos from, ControlEvent event) { heard.add(event); }
		};
		// Registered on the level's control event system for the single tick below. The finally
		// block removes it even if an assertion fails, so the shared level keeps no stray
		// listener.
		ControlEventSystem.get(LEVEL).addControllable(listener);
		try {
			// One tick sends exactly one "tick" event, and its TIME value is the level's game time
			// after that tick.
			SERVER.tickServer(() -> true);
			assertEquals(1, heard.size());
			assertEquals(LEVEL.getGameTime(), (long) heard.getFirst().get(ControlEvents.TIME).value());
		} finally {
			ControlEventSystem.get(LEVEL).removeControllable(listener);
		}

		// death, heard last: a death another listener cancels is not recorded
		ServerPlayer spared = new ServerPlayer(LEVEL, "parth_spared"), dying = new ServerPlayer(LEVEL, "parth_dying");
		// Both players are placed and added to the level before dying, so the death runs through
		// the level's event handling.
		for (ServerPlayer player : List.of(spared, dying)) {
			player.snapTo(80100.5, 101, 2.5, 0F, 0F);
			LEVEL.addFreshEntity(player);
		}
		// Registered on the game bus so it runs before the addon's death recorder. That recorder
		// listens last and sees the cancellation.
		NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> {
			if (event.getEntity() == spared) event.setCanceled(true);
		});
		spared.die(LEVEL.damageSources().genericKill());
		dying.die(LEVEL.damageSources().genericKill());
		// A return of 0 means no recorded death, since the cancelled death of spared never reached
		// the record.
		assertEquals(0, PlayerDeaths.get(LEVEL).lastDeath(spared.getUUID()));
		// The recorded value is the game time when the player died; no tick has passed, so it
		// equals the current time.
		assertEquals(LEVEL.getGameTime(), PlayerDeaths.get(LEVEL).lastDeath(dying.getUUID()));
		spared.discard();
		dying.discard();
	}
}
