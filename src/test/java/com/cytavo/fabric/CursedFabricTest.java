/*
 * Checks, on the shared test server, what the addon registers when hosted on Fabric. That covers
 * its fluids and their transfer-API attributes, its creative-tab placement, the opeffect command,
 * a per-tick control event and the record of player deaths. A second test calls the host's wrapped
 * entrypoint method by reflection, through a fake loader. It shows that the addon's entrypoint
 * runs after every other addon, even when the addon is listed first.
 */
package com.cytavo.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cytavo.TestServer;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.control.ControlEvents;
import com.cytavo.control.ControlProvider;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.mob.GlowingOne;
import com.cytavo.inventory.fluid.CursedPlacedFluids;
import com.cytavo.items.CursedItems;
import com.cytavo.items.machine.RegexFilterCreativeTabs;
import com.cytavo.saveddata.PlayerDeaths;
import com.hbm.fabric.NuclearTechFabric;
import com.hbm.registration.Addon;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariantAttributes;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The host runs CursedFabric.register last; it registers fluids, tabs, commands and its Fabric hooks (x 80000..89999; the use-block hook: FuzzyIdentifierTest). */
class CursedFabricTest {
	static final MinecraftServer SERVER = TestServer.get();
	static final ServerLevel LEVEL = SERVER.overworld();

	/** A control endpoint that takes the level's "tick" and keeps what it heard. */
	static final class Listener implements ControlProvider {
		final BlockPos pos;
		/**
		 * Filled by receiveEvent in arrival order; the test reads its size and first entry.
		 */
		final List<ControlEvent> heard = new ArrayList<>();
		Listener(BlockPos pos) { this.pos = pos; }
		@Override public BlockPos getControlPos() { return pos; }
		@Override public Level getControlWorld() { return LEVEL; }
		/**
		 * Subscribes to the level's tick event and nothing else.
		 */
		@Override public List<String> getInEvents() { return List.of("tick"); }
		@Override public void receiveEvent(BlockPos from, ControlEvent event) { heard.add(event); }
	}

	@Test
	void registersItsFluidsTabsCommandsAndHooks() {
		// fluids, with their Fabric attributes on the flowing half of a classic pair too
		assertSame(CursedPlacedFluids.BALECORIUM_FLUID.get(), BuiltInRegistries.FLUID.getValue(Identifier.parse("cytavo:balecorium")));
		assertEquals(5273, FluidVariantAttributes.getTemperature(FluidVariant.of(CursedPlacedFluids.BALECORIUM_FLUID.get())));
		assertEquals(773, FluidVariantAttributes.getTemperature(FluidVariant.of(CursedPlacedFluids.FLUORIDE_FLUID.flowing().get())));
		// tabs, as the regex filter's catalogue builds them through the Fabric tab events
		assertTrue(RegexFilterCreativeTabs.tabs(LEVEL, CursedItems.STEEL_SHIELD.get()).contains("minecraft:combat"));
		assertTrue(RegexFilterCreativeTabs.tabs(LEVEL, CursedItems.RADGLASSES.get()).contains("minecraft:combat"));
		assertTrue(RegexFilterCreativeTabs.tabs(LEVEL, CursedItems.PLACED_FLUID_BUCKETS.getFirst().get()).contains("minecraft:tools_and_utilities"));
		// commands
		assertNotNull(SERVER.getCommands().getDispatcher().getRoot().getChild("opeffect"));

		// level tick: the control events' "tick" reaches an endpoint at the start of the level's tick
		Listener listener = new Listener(new BlockPos(80010, 100, 0));
		// The finally block below removes the listener again, so later ticks and tests do not feed
		// it.
		ControlEventSystem.get(LEVEL).addControllable(listener);
		try {
			long time = LEVEL.getGameTime();
			// The supplier always reports time left, so one full server tick runs.
			SERVER.tickServer(() -> true);
			assertEquals(1, listener.heard.size());
			// The event carries the game time read before the tick, which shows it fires before
			// the level's time advances.
			assertEquals(time, (long) listener.heard.getFirst().get(ControlEvents.TIME).value());
		} finally {
			ControlEventSystem.get(LEVEL).removeControllable(listener);
		}

		// death: a player's death is recorded with its tick, another living thing's is not
		ServerPlayer player = new ServerPlayer(LEVEL, "parth_fabric");
		player.snapTo(80000.5, 101, 0.5, 0F, 0F);
		LEVEL.addFreshEntity(player);
		GlowingOne mob = new GlowingOne(CursedEntities.ENTITY_GLOWING_ONE.get(), LEVEL);
		mob.snapTo(80020.5, 100, 0.5, 0F, 0F);
		LEVEL.addFreshEntity(mob);
		mob.die(LEVEL.damageSources().genericKill());
		// A last-death value of 0 means no death was recorded for the mob.
		assertEquals(0, PlayerDeaths.get(LEVEL).lastDeath(mob.getUUID()));
		player.die(LEVEL.damageSources().genericKill());
		// The player's death is stamped with the current game time.
		assertEquals(LEVEL.getGameTime(), PlayerDeaths.get(LEVEL).lastDeath(player.getUUID()));
		player.discard();
		mob.discard();
	}

	/** A loader that lists the addons in the order given, as the metadata would. */
	static FabricLoader listing(Object... addons) {
		// Provides only the members the wrapper path uses: entrypoints go to the invoker in the
		// listing's order, no mod counts as loaded, and the environment is a server.
		return new FabricLoader() {
			@Override
			public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> invoker) {
				for (Object addon : addons) invoker.accept(type.cast(addon));
			}
			@Override public boolean isModLoaded(String id) { return false; }
			@Override public EnvType getEnvironmentType() { return EnvType.SERVER; }
		};
	}

	@Test
	@SuppressWarnings("unchecked")
	void theAddonRunsInASecondPassAfterEveryOtherAddon() throws ReflectiveOperationException {
		// the wrapper MixinNuclearTechFabric put around the host's invokeEntrypoints, called on a loader that lists this addon first
		Method wrapper = Arrays.stream(NuclearTechFabric.class.getDeclaredMethods())
				.filter(method -> method.getName().endsWith("cytavo$registerLast")).findFirst().orElseThrow();
		wrapper.setAccessible(true);
		Addon first = () -> {}, second = () -> {};
		CursedFabric cursed = new CursedFabric();
		List<Object> order = new ArrayList<>();
		// Plays the host's original call by forwarding loader, key, type and consumer straight to
		// invokeEntrypoints.
		Operation<Void> original = args -> {
			((FabricLoader) args[0]).invokeEntrypoints((String) args[1], (Class<Object>) args[2], (Consumer<Object>) args[3]);
			return null;
		};
		// The addon is listed first; the wrapper must hold it back and hand it to the consumer
		// only after the other two.
		wrapper.invoke(new NuclearTechFabric(), listing(cursed, first, second), NuclearTechFabric.ADDON_ENTRYPOINT, Addon.class, (Consumer<Object>) order::add, original);
		assertEquals(List.of(first, second, cursed), order);
	}
}
