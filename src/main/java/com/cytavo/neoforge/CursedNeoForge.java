/*
 * Wires the mod into NeoForge when the mod is constructed. Fluid registration, capability
 * providers and creative-tab additions are attached to the mod event bus, and the tagged-fluid
 * factory and tab filter are installed directly. Content registration is handed to
 * Registrar.addon. Gameplay hooks for commands, level ticks and living deaths are attached to the
 * global NeoForge bus.
 */
package com.cytavo.neoforge;

import com.hbm.registration.Registrar;
import com.cytavo.Cursed;
import com.cytavo.blockentity.machine.pwr.PWRDebrisCollapses;
import com.cytavo.blockentity.machine.pwr.PWRFuelPlatform;
import com.cytavo.command.OperatorEffectCommands;
import com.cytavo.control.ControlEventSystem;
import com.cytavo.handler.cataclysm.Cataclysm;
import com.cytavo.inventory.fluid.CursedTaggedFluidCapabilities;
import com.cytavo.items.armor.RadGlassesItem;
import com.cytavo.items.weapon.CursedShields;
import com.cytavo.fabric.fluid.CursedFabricTaggedFluidFactory;
import com.cytavo.neoforge.fluid.CursedNeoForgeFluidRegistration;
import com.cytavo.neoforge.fluid.CursedNeoForgePlacedFluidCreative;
import com.cytavo.neoforge.regex.RegexFilterNeoForgeTabs;
import com.cytavo.saveddata.PlayerDeaths;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@Mod("cytavo")
public final class CursedNeoForge {
	public CursedNeoForge(IEventBus modEventBus) {
		CursedNeoForgeFluidRegistration.initialize(modEventBus);
		modEventBus.addListener(CursedNeoForgeFluidRegistration::registerCapabilities);
		// The lambda ignores the event's contents; it only uses the capability-registration phase
		// as the moment to call PWRFuelPlatform.register.
		modEventBus.addListener((RegisterCapabilitiesEvent event) -> PWRFuelPlatform.register());
		modEventBus.addListener(CursedNeoForgePlacedFluidCreative::register);
		// The shared Factory is typed on the transfer API that this build's host uses on both
		// loaders; CursedNeoForgeTaggedFluidFactory (NeoForge types) is not built.
		CursedTaggedFluidCapabilities.install(
				new CursedFabricTaggedFluidFactory());
		RegexFilterNeoForgeTabs.initialize();
		Registrar.addon("cytavo", modEventBus, Cursed::register);
		NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) ->
				OperatorEffectCommands.register(event.getDispatcher()));
		modEventBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
			// Only the combat tab receives the shields and glasses; this listener leaves every
			// other tab unchanged.
			if (event.getTabKey() == CreativeModeTabs.COMBAT) {
				CursedShields.acceptCombat(event::accept);
				RadGlassesItem.acceptCombat(event::accept);
			}
		});
		NeoForge.EVENT_BUS.addListener((LevelTickEvent.Post event) -> {
			// Client levels fail this test, so both tick systems run only on server levels, once
			// per level after that level has ticked.
			if (event.getLevel() instanceof ServerLevel level) {
				ControlEventSystem.tick(level);
				PWRDebrisCollapses.tick(level);
			}
		});
		// LOWEST priority runs this after higher-priority listeners, and by default it is not
		// called for a death that one of them cancelled.
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDeathEvent event) -> {
			Cataclysm.died(event.getEntity());
			// Cataclysm sees every living entity's death, while PlayerDeaths records only players.
			if (event.getEntity() instanceof Player player)
				PlayerDeaths.died(player);
		});
	}
}
