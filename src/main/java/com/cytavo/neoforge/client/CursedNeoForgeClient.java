/*
 * Client-only entry point that wires this mod's client code into NeoForge by registering listeners
 * in its constructor. Registration listeners go on the mod event bus: key mappings, particle
 * groups and providers, item models, sprite sources, block tints, render pipelines, menu screens,
 * entity and block entity renderers, and resource reload listeners. Session and tick listeners go
 * on the game bus (`NeoForge.EVENT_BUS`), where client state held in static helpers is reset at
 * login and logout and advanced once per client tick. Setup work is deferred with `enqueueWork`,
 * and the reload listeners are ordered after vanilla fonts and models through declared
 * dependencies.
 */
package com.cytavo.neoforge.client;

import com.hbm.blocks.ModBlockEntities;
import com.hbm.client.render.BlockEntityShading;
import com.hbm.integration.recipeviewer.RecipePages;
import com.hbm.platform.Platform;
import com.hbm.render.loader.ObjMeshCache;
import com.cytavo.blockentity.machine.CursedWind;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.client.AMSGui;
import com.cytavo.client.APRGui;
import com.cytavo.client.AmatClient;
import com.cytavo.client.CursedRBMKScreens;
import com.cytavo.client.CursedZirnoxScreens;
import com.cytavo.client.DigammaClientEffects;
import com.cytavo.client.EndothermicAshesClient;
import com.cytavo.client.FalloutFieldsClient;
import com.cytavo.client.FluidBottleOverlaySource;
import com.cytavo.client.PWRClient;
import com.cytavo.client.RBMKJumpEffects;
import com.cytavo.client.SeismicClientState;
import com.cytavo.client.SeismicPresentation;
import com.cytavo.client.SlopGui;
import com.cytavo.client.TurbineClientEffects;
import com.cytavo.client.gui.AdvisorScreen;
import com.cytavo.client.gui.BroofScreen;
import com.cytavo.client.gui.ControlPanelScreen;
import com.cytavo.client.gui.ControlUpgradeScreen;
import com.cytavo.client.gui.CoolantHeatexScreen;
import com.cytavo.client.gui.CrateLabelScreen;
import com.cytavo.client.gui.CustomNukeMissileScreen;
import com.cytavo.client.gui.DfcCoreScreen;
import com.cytavo.client.gui.DfcCreativeEmitterScreen;
import com.cytavo.client.gui.DfcEmitterScreen;
import com.cytavo.client.gui.DfcExchangerScreen;
import com.cytavo.client.gui.DfcInjectorScreen;
import com.cytavo.client.gui.DfcPulserScreen;
import com.cytavo.client.gui.DfcReceiverScreen;
import com.cytavo.client.gui.DfcStabilizerScreen;
import com.cytavo.client.gui.ElevatorCabinScreen;
import com.cytavo.client.gui.ElevatorFloorScreen;
import com.cytavo.client.gui.ElevatorRadioScreen;
import com.cytavo.client.gui.MixingVatScreen;
import com.cytavo.client.gui.PWRTerminalScreen;
import com.cytavo.client.gui.RackCrateScreen;
import com.cytavo.client.gui.RegexFilterScreen;
import com.cytavo.client.gui.SaltSeparatorScreen;
import com.cytavo.client.gui.SolBlasterScreen;
import com.cytavo.client.gui.TungstenCrateScreen;
import com.cytavo.client.particle.SellacityCloudParticle;
import com.cytavo.client.particle.TurbineSteamParticle;
import com.cytavo.client.render.AMRifleClient;
import com.cytavo.client.render.AMRifleLockHud;
import com.cytavo.client.render.AMSRenderers;
import com.cytavo.client.render.APRRenderers;
import com.cytavo.client.render.AdvisorClient;
import com.cytavo.client.render.BMPowerBoxRenderers;
import com.cytavo.client.render.BroofRenderers;
import com.cytavo.client.render.CatwalkRailingItemModel;
import com.cytavo.client.render.ControlPanelRenderers;
import com.cytavo.client.render.CoolantHeatexRenderers;
import com.cytavo.client.render.CrateLabelRenderers;
import com.cytavo.client.render.CursedBiomeFog;
import com.cytavo.client.render.CursedDoorRenderTypes;
import com.cytavo.client.render.CursedImmersionFog;
import com.cytavo.client.render.CursedParticleRenderers;
import com.cytavo.client.render.CursedTextRenderTypes;
import com.cytavo.client.render.DebugBlackholeRenderTypes;
import com.cytavo.client.render.DfcClientEffects;
import com.cytavo.client.render.DfcParticleRenderers;
import com.cytavo.client.render.DfcPostEffects;
import com.cytavo.client.render.DfcRenderTypes;
import com.cytavo.client.render.DfcRenderers;
import com.cytavo.client.render.DfcTextureGlitch;
import com.cytavo.client.render.DigammaPostEffects;
import com.cytavo.client.render.ElevatorRenderers;
import com.cytavo.client.render.FFRenderers;
import com.cytavo.client.render.FabricationRenderers;
import com.cytavo.client.render.FalloutWeatherRenderer;
import com.cytavo.client.render.FluidControlsClient;
import com.cytavo.client.render.FluorescentLightMeshes;
import com.cytavo.client.render.FluorescentLightRenderers;
import com.cytavo.client.render.FogOverrides;
import com.cytavo.client.render.FuzzyRenderTypes;
import com.cytavo.client.render.GlowingOneRenderer;
import com.cytavo.client.render.HeatConsumerClient;
import com.cytavo.client.render.LaserClient;
import com.cytavo.client.render.LaserRenderers;
import com.cytavo.client.render.CytavoFuelRenderers;
import com.cytavo.client.render.CytavoTorexRenderTypes;
import com.cytavo.client.render.LetterSignGlyphs;
import com.cytavo.client.render.LetterSignRenderers;
import com.cytavo.client.render.MixingVatRenderers;
import com.cytavo.client.render.NullApparitions;
import com.cytavo.client.render.PWRFragmentRenderers;
import com.cytavo.client.render.PWRGuiPipelines;
import com.cytavo.client.render.PWRSpriteRepeats;
import com.cytavo.client.render.PWRWreckRenderers;
import com.cytavo.client.render.RBMKJumpParticleGroups;
import com.cytavo.client.render.RBMKJumpRenderTypes;
import com.cytavo.client.render.RBMKSmokeRenderers;
import com.cytavo.client.render.RackRenderers;
import com.cytavo.client.render.ReactorDoorItemModel;
import com.cytavo.client.render.SPKRenderers;
import com.cytavo.client.render.SeismicPlacementPreview;
import com.cytavo.client.render.SellafieldSpriteSource;
import com.cytavo.client.render.ShieldMeshes;
import com.cytavo.client.render.ShieldTextures;
import com.cytavo.client.render.SolBlasterMeshes;
import com.cytavo.client.render.SolBlasterRenderers;
import com.cytavo.client.render.SpinnyLightRenderers;
import com.cytavo.client.render.TomBlackSphere;
import com.cytavo.client.render.TomClientEffects;
import com.cytavo.client.render.TomPostEffects;
import com.cytavo.client.render.TurbineHighlights;
import com.cytavo.client.render.TurbineItemModel;
import com.cytavo.client.render.TurbineMeshes;
import com.cytavo.client.render.WindTurbineRenderers;
import com.cytavo.entity.CursedEntities;
import com.cytavo.handler.cataclysm.CataclysmClientState;
import com.cytavo.hazard.CursedAdvisorWarnings;
import com.cytavo.integration.recipeviewer.CursedDfcPage;
import com.cytavo.integration.recipeviewer.CursedMachinePages;
import com.cytavo.integration.recipeviewer.CytavoRodPages;
import com.cytavo.integration.recipeviewer.RTGBlastFurnacePage;
import com.cytavo.integration.recipeviewer.SolBlasterPage;
import com.cytavo.inventory.container.AdvisorMenu;
import com.cytavo.inventory.container.BroofMenu;
import com.cytavo.inventory.container.ControlPanelMenu;
import com.cytavo.inventory.container.CoolantHeatexMenu;
import com.cytavo.inventory.container.CursedMenus;
import com.cytavo.inventory.container.CustomNukeMissileMenu;
import com.cytavo.inventory.container.DfcCoreMenu;
import com.cytavo.inventory.container.DfcCreativeEmitterMenu;
import com.cytavo.inventory.container.DfcEmitterMenu;
import com.cytavo.inventory.container.DfcExchangerMenu;
import com.cytavo.inventory.container.DfcInjectorMenu;
import com.cytavo.inventory.container.DfcPulserMenu;
import com.cytavo.inventory.container.DfcReceiverMenu;
import com.cytavo.inventory.container.DfcStabilizerMenu;
import com.cytavo.inventory.container.ElevatorCabinMenu;
import com.cytavo.inventory.container.ElevatorFloorMenu;
import com.cytavo.inventory.container.ElevatorRadioMenu;
import com.cytavo.inventory.container.MixingVatMenu;
import com.cytavo.inventory.container.RegexFilterMenu;
import com.cytavo.inventory.container.SaltSeparatorMenu;
import com.cytavo.inventory.container.SolBlasterMenu;
import com.cytavo.inventory.container.TungstenCrateMenu;
import com.cytavo.items.food.FluidBottleItem;
import com.cytavo.neoforge.fluid.CursedNeoForgePlacedFluidClient;
import com.cytavo.particle.CursedParticles;
import com.cytavo.particle.TurbineSteamOptions;
import com.cytavo.world.SellafieldAppearance;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;
import net.neoforged.neoforge.client.resources.VanillaClientListeners;
import net.neoforged.neoforge.common.NeoForge;

/**
 * With `dist = Dist.CLIENT`, NeoForge constructs this class only on the physical client, so
 * nothing here is loaded on a dedicated server.
 */
@Mod(value = "cytavo", dist = Dist.CLIENT)
public final class CursedNeoForgeClient {

	/**
	 * Runs once at mod construction and only attaches listeners; each lambda runs later, when its
	 * event is posted, and listeners for the same event run in the order they were added here.
	 */
	public CursedNeoForgeClient(IEventBus modBus) {
		// Registers the `LaserClient.POINT` key mapping so the game knows about it and lists it
		// with the other key bindings.
		modBus.addListener((RegisterKeyMappingsEvent event) -> event.register(LaserClient.POINT));
		// Particle groups are registered from three separate listeners (here, the next line and
		// further down); all of them receive the same event, so splitting them changes nothing.
		modBus.addListener((RegisterParticleGroupsEvent event) -> LaserRenderers.forEachGroup(event::register));
		modBus.addListener((RegisterParticleGroupsEvent event) -> FabricationRenderers.forEachGroup(event::register));
		// On logout, each static client-side holder is cleared, so effects, warnings, wind, shield
		// textures and seismic state from one world do not carry into the next.
		NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
			CursedAdvisorWarnings.clear();
			CursedWind.clearClient();
			DfcClientEffects.clear();
			DigammaClientEffects.clear();
			CataclysmClientState.clear();
			TomClientEffects.clear();
			ShieldTextures.reload();
			LaserClient.clear();
			SeismicClientState.clear();
		});
		// The same reset runs again on login, so a session starts clean even if earlier state
		// survived. This list must match the logout list; a new static client holder needs adding
		// to both.
		NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> {
			CursedAdvisorWarnings.clear();
			CursedWind.clearClient();
			DfcClientEffects.clear();
			DigammaClientEffects.clear();
			CataclysmClientState.clear();
			TomClientEffects.clear();
			ShieldTextures.reload();
			LaserClient.clear();
			SeismicClientState.clear();
		});
		// `Post` fires after each client tick has been processed; the effect holders are advanced
		// once per tick in the order listed, after the reset lists above have cleared them at
		// session boundaries.
		NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
			DfcClientEffects.tick();
			DigammaClientEffects.tick();
			TomClientEffects.tick();
			LaserClient.tick();
			SeismicPresentation.tick();
			NullApparitions.tick();
		});
		// Each renderer module hands its item model types to `event::register`. The three calls
		// that take no registrar (`PWRWreckRenderers.initializeClient`,
		// `SolBlasterRenderers.initializeClient`, `TurbineClientEffects.register`) are only tied
		// to this event, so they run once at this point in loading.
		modBus.addListener((RegisterItemModelsEvent event) -> {
			DfcRenderers.registerItemModel(event::register);
			SpinnyLightRenderers.registerItemModel(event::register);
			SPKRenderers.registerItemModel(event::register);
			MixingVatRenderers.registerItemModel(event::register);
			APRRenderers.registerItemModel(event::register);
			FFRenderers.registerItemModels(event::register);
			FluidControlsClient.registerItemModels(event::register);
			LetterSignRenderers.registerItemModel(event::register);
			PWRFragmentRenderers.registerItemModel(event::register);
			SolBlasterRenderers.registerItemModels(event::register);
			TurbineItemModel.registerItemModel(event::register);
			BroofRenderers.registerItemModel(event::register);
			ReactorDoorItemModel.register(event::register);
			CatwalkRailingItemModel.register(event::register);
			FluorescentLightRenderers.registerItemModel(event::register);
			HeatConsumerClient.registerItemModel(event::register);
			AMSRenderers.registerItemModel(event::register);
			ElevatorRenderers.registerItemModel(event::register);
			AdvisorClient.registerItemModel(event::register);
			AMRifleClient.registerItemModel(event::register);
			PWRWreckRenderers.initializeClient();
			CytavoFuelRenderers.registerItemModel(event::register);
			SolBlasterRenderers.initializeClient();
			TurbineClientEffects.register();
		});

		// Fluids, sprite sources and tints
		modBus.addListener(CursedNeoForgePlacedFluidClient::register);
		// The overlay sprite source is registered under FluidBottleItem.OVERLAY_SOURCE with its
		// codec, so atlases can name it.
		modBus.addListener((RegisterSpriteSourcesEvent event) -> event.register(FluidBottleItem.OVERLAY_SOURCE,FluidBottleOverlaySource.MAP_CODEC));
		// Registers a second sprite source type in the same way, keyed by
		// `SellafieldAppearance.SPRITE_SOURCE` with its own map codec, so atlas definitions can
		// name it.
		modBus.addListener((RegisterSpriteSourcesEvent event) -> event.register(SellafieldAppearance.SPRITE_SOURCE,SellafieldSpriteSource.MAP_CODEC));
		// Block tints come from two modules through separate listeners on the same
		// `RegisterColorHandlersEvent.Block`; each passes its color handlers and blocks to
		// `event::register`.
		modBus.addListener((RegisterColorHandlersEvent.Block event) -> FFRenderers.registerBlockTints(event::register));
		modBus.addListener((RegisterColorHandlersEvent.Block event) -> AmatClient.registerBlockTints(event::register));

		// Pipelines
		modBus.addListener((RegisterRenderPipelinesEvent event) -> {
			// Every custom render pipeline must be registered here before render types or post
			// effects use it. Most modules expose a `forEach`-style method that feeds each
			// pipeline to `registerPipeline`, while three pipelines (`DfcTextureGlitch`,
			// `SeismicPlacementPreview`, `AMRifleLockHud`) are single constants registered
			// directly.
			ControlPanelRenderers.forEachPipeline(event::registerPipeline);
			DfcRenderTypes.forEach(event::registerPipeline);
			FabricationRenderers.forEachPipeline(event::registerPipeline);
			DebugBlackholeRenderTypes.forEach(event::registerPipeline);
			TomPostEffects.forEachPipeline(event::registerPipeline);
			event.registerPipeline(DfcTextureGlitch.PIPELINE);
			TomBlackSphere.forEachPipeline(event::registerPipeline);
			event.registerPipeline(SeismicPlacementPreview.PIPELINE);
			CytavoTorexRenderTypes.forEach(event::registerPipeline);
			DfcPostEffects.forEachPipeline(event::registerPipeline);
			DigammaPostEffects.forEachPipeline(event::registerPipeline);
			PWRSpriteRepeats.forEachPipeline(event::registerPipeline);
			CytavoFuelRenderers.forEachPipeline(event::registerPipeline);
			RBMKJumpRenderTypes.forEachPipeline(event::registerPipeline);
			PWRGuiPipelines.forEach(event::registerPipeline);
			TurbineHighlights.pipelines(event::registerPipeline);
			event.registerPipeline(AMRifleLockHud.PIPELINE);
			FalloutWeatherRenderer.pipelines(event::registerPipeline);
			SpinnyLightRenderers.forEachPipeline(event::registerPipeline);
			MixingVatRenderers.forEachPipeline(event::registerPipeline);
			APRRenderers.forEachPipeline(event::registerPipeline);
			AMSRenderers.forEachPipeline(event::registerPipeline);
			RBMKSmokeRenderers.forEachPipeline(event::registerPipeline);
			ElevatorRenderers.forEachPipeline(event::registerPipeline);
			CursedDoorRenderTypes.forEach(event::registerPipeline);
			CursedTextRenderTypes.forEach(event::registerPipeline);
			FuzzyRenderTypes.forEach(event::registerPipeline);
		});

		// Lifecycle
		modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(() -> {
			// `enqueueWork` runs this block on the main thread after parallel setup, so these
			// static registrations do not race other mods. Fog selection is delegated to
			// `CursedBiomeFog::select` through `FogOverrides`.
			FogOverrides.register(CursedBiomeFog::select);
			CursedImmersionFog.init();
			ElevatorRenderers.initializeClient();
			PWRClient.initialize();
			FalloutFieldsClient.initialize();
			ControlUpgradeScreen.register();
			AdvisorClient.initialize();
			AMRifleClient.initialize();
			// Two recipe-viewer pages are added as new instances through `RecipePages.addon`; the
			// others register themselves through static `register` methods.
			RecipePages.addon(new CursedDfcPage());
			RecipePages.addon(new SolBlasterPage());
			RTGBlastFurnacePage.register();
			CytavoRodPages.register();
			CursedMachinePages.register();
		}));

		// GUI
		modBus.addListener((RegisterMenuScreensEvent event) -> {
			// Several modules register their own screens through the passed registrar. The direct
			// registrations below then map each menu type from `CursedMenus` to a screen factory.
			AMSGui.register(event::register);
			SlopGui.register(event::register);
			CursedRBMKScreens.register(event::register);
			CursedZirnoxScreens.register(event::register);
			APRGui.register(event::register);
			HeatConsumerClient.registerScreens(event::register);
			// The cast to `CoolantHeatexMenu` relies on `CursedMenus.COOLANT_HEATEX` creating that
			// menu class; a mismatched menu type would throw `ClassCastException` when the screen
			// opens. Every cast lambda below relies on the same pairing.
			event.register(CursedMenus.COOLANT_HEATEX.get(),(menu,inv,title)->new CoolantHeatexScreen((CoolantHeatexMenu)menu,inv,title));
			FluidControlsClient.registerScreens(event::register);
			event.register(CursedMenus.ADVISOR.get(), (menu,inv,title)->new AdvisorScreen((AdvisorMenu)menu,inv,title));
			// Constructor references are used here and for the crate label and rack crate screens,
			// with no cast, because those constructors accept the menu exactly as the event
			// supplies it.
			event.register(CursedMenus.LWR_TERMINAL.get(),PWRTerminalScreen::new);
			event.register(CursedMenus.CONTROL_PANEL.get(), (menu,inv,title)->new ControlPanelScreen((ControlPanelMenu)menu,inv,title));
			event.register(CursedMenus.ELEVATOR_CABIN.get(), (menu,inv,title)->new ElevatorCabinScreen((ElevatorCabinMenu)menu,inv,title));
			event.register(CursedMenus.REGEX_FILTER.get(), (menu,inv,title)->new RegexFilterScreen((RegexFilterMenu)menu,inv,title));
			event.register(CursedMenus.ELEVATOR_FLOOR.get(), (menu,inv,title)->new ElevatorFloorScreen((ElevatorFloorMenu)menu,inv,title));
			event.register(CursedMenus.ELEVATOR_RADIO.get(), (menu,inv,title)->new ElevatorRadioScreen((ElevatorRadioMenu)menu,inv,title));
			event.register(CursedMenus.SOL_BLASTER.get(), (menu,inv,title)->new SolBlasterScreen((SolBlasterMenu)menu,inv,title));
			event.register(CursedMenus.DFC_CORE.get(), (menu,inv,title)->new DfcCoreScreen((DfcCoreMenu)menu,inv,title));
			event.register(CursedMenus.DFC_INJECTOR.get(), (menu,inv,title)->new DfcInjectorScreen((DfcInjectorMenu)menu,inv,title));
			event.register(CursedMenus.DFC_EMITTER.get(), (menu,inv,title)->new DfcEmitterScreen((DfcEmitterMenu)menu,inv,title));
			event.register(CursedMenus.DFC_RECEIVER.get(), (menu,inv,title)->new DfcReceiverScreen((DfcReceiverMenu)menu,inv,title));
			event.register(CursedMenus.DFC_STABILIZER.get(), (menu,inv,title)->new DfcStabilizerScreen((DfcStabilizerMenu)menu,inv,title));
			event.register(CursedMenus.DFC_EXCHANGER.get(), (menu,inv,title)->new DfcExchangerScreen((DfcExchangerMenu)menu,inv,title));
			event.register(CursedMenus.DFC_PULSER.get(), (menu,inv,title)->new DfcPulserScreen((DfcPulserMenu)menu,inv,title));
			event.register(CursedMenus.DFC_CREATIVE_EMITTER.get(), (menu,inv,title)->new DfcCreativeEmitterScreen((DfcCreativeEmitterMenu)menu,inv,title));
			event.register(CursedMenus.MIXINGVAT.get(), (menu,inv,title)->new MixingVatScreen((MixingVatMenu)menu,inv,title));
			event.register(CursedMenus.SALT_SEPARATOR.get(), (menu,inv,title)->new SaltSeparatorScreen((SaltSeparatorMenu)menu,inv,title));
			event.register(CursedMenus.CRATE_LABEL.get(), CrateLabelScreen::new);
			event.register(CursedMenus.CRATE_TUNGSTEN.get(), (menu,inv,title)->new TungstenCrateScreen((TungstenCrateMenu)menu,inv,title));
			event.register(CursedMenus.RACK_CRATE.get(), RackCrateScreen::new);
			event.register(CursedMenus.BROOF.get(), (menu,inv,title)->new BroofScreen((BroofMenu)menu,inv,title));
			// The last screen factory is split over several lines but follows the same
			// cast-and-construct pattern as the ones above.
			event.register(CursedMenus.MISSILE_CUSTOMNUKE.get(), (menu, inv, title) ->
					new CustomNukeMissileScreen((CustomNukeMissileMenu) menu, inv, title)
			);
		});

		// Entity and block entity renderers
		modBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
			// `BlockEntityShading.claim("cytavo")` is called before any renderer in this listener
			// is registered.
			BlockEntityShading.claim("cytavo");
			event.registerEntityRenderer(CursedEntities.ENTITY_GLOWING_ONE.get(), GlowingOneRenderer::new);
			// The elevator cabin and counterweight are entities, while the elevator buffer and
			// floor below are block entities; `ElevatorRenderers` supplies a separate factory for
			// each of the four.
			event.registerEntityRenderer(CursedEntities.ENTITY_ELEVATOR.get(), ElevatorRenderers.cabin());
			event.registerEntityRenderer(CursedEntities.ENTITY_COUNTERWEIGHT.get(), ElevatorRenderers.weight());
			event.registerBlockEntityRenderer(CursedBlockEntities.ELEVATOR_BUFFER.get(), ElevatorRenderers.buffer());
			event.registerBlockEntityRenderer(CursedBlockEntities.ELEVATOR_FLOOR.get(), ElevatorRenderers.floor());
			event.registerBlockEntityRenderer(CursedBlockEntities.APR_CORE.get(), APRRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.AMS_BASE.get(), AMSRenderers.base());
			// The AMS emitter and limiter block entities share the renderer produced by
			// `AMSRenderers.driver()`; each registration calls it separately.
			event.registerBlockEntityRenderer(CursedBlockEntities.AMS_EMITTER.get(), AMSRenderers.driver());
			event.registerBlockEntityRenderer(CursedBlockEntities.AMS_LIMITER.get(), AMSRenderers.driver());
			event.registerBlockEntityRenderer(CursedBlockEntities.CONTROL_PANEL.get(), ControlPanelRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.SOL_BLASTER.get(), SolBlasterRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.LETTER_SIGN.get(), LetterSignRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.MIXINGVAT.get(), MixingVatRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.COOLANT_HEATEX.get(), CoolantHeatexRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.SELLACITY_RACK.get(), RackRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.LIGHT_UNLIT.get(), FluorescentLightRenderers.nativeRenderer());
			// `LWRWRECK` is drawn by `PWRWreckRenderers`, whose `initializeClient` already ran in
			// the item model listener above.
			event.registerBlockEntityRenderer(CursedBlockEntities.LWRWRECK.get(), PWRWreckRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.WIND_TURBINE_MEDIUM.get(), WindTurbineRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.SPINNY_LIGHT.get(), SpinnyLightRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.BM_POWER_BOX.get(), BMPowerBoxRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(CursedBlockEntities.SPK_CABLE.get(), SPKRenderers.nativeRenderer());
			// These four crate block entity types come from `ModBlockEntities` in the `com.hbm`
			// package rather than `CursedBlockEntities`; each gets the label renderer from
			// `CrateLabelRenderers`.
			event.registerBlockEntityRenderer(ModBlockEntities.CRATE_IRON.get(), CrateLabelRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(ModBlockEntities.CRATE_STEEL.get(), CrateLabelRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(ModBlockEntities.CRATE_DESH.get(), CrateLabelRenderers.nativeRenderer());
			event.registerBlockEntityRenderer(ModBlockEntities.CRATE_HOT.get(), CrateLabelRenderers.nativeRenderer());
		});
		// A second, separate client setup listener. It returns at once unless a mod with id
		// `crankshaft` is loaded, so the `registerRetained` calls run only when that mod is
		// present, and they too are deferred to the main thread.
		modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(() -> {
			if (!Platform.isModLoaded("crankshaft")) return;
			// Each `registerRetained` call here belongs to a renderer module that also registered
			// a `nativeRenderer()` or entity renderer above.
			ControlPanelRenderers.registerRetained();
			GlowingOneRenderer.registerRetained();
			LetterSignRenderers.registerRetained();
			SpinnyLightRenderers.registerRetained();
			BMPowerBoxRenderers.registerRetained();
			SPKRenderers.registerRetained();
			MixingVatRenderers.registerRetained();
			CoolantHeatexRenderers.registerRetained();
			APRRenderers.registerRetained();
			AMSRenderers.registerRetained();
			ElevatorRenderers.registerRetained();
			CrateLabelRenderers.registerRetained();
			RackRenderers.registerRetained();
			PWRWreckRenderers.registerRetained();
			SolBlasterRenderers.registerRetained();
			WindTurbineRenderers.registerRetained();
			FluorescentLightRenderers.registerRetained();
		}));

		// Particles
		modBus.addListener((RegisterParticleProvidersEvent event) -> {
			// `registerSpriteSet` gives the provider the sprites listed in the particle's
			// definition, while `registerSpecial` takes a ready-made provider with no sprite set.
			// Acid cloud and turbine steam use sprite sets; the balefire and fire types use
			// providers from `CursedParticleRenderers`.
			event.registerSpriteSet(CursedParticles.ACID_CLOUD.get(), SellacityCloudParticle.Provider::new);
			event.registerSpecial(CursedParticles.BALEFIRE.get(), CursedParticleRenderers.balefireProvider());
			// The turbine steam type is read from `TurbineSteamOptions.TYPE` rather than from
			// `CursedParticles` like the others in this listener.
			event.registerSpriteSet(TurbineSteamOptions.TYPE.get(), TurbineSteamParticle.Provider::new);
			event.registerSpecial(CursedParticles.BALEFIRE_LAVA.get(), CursedParticleRenderers.balefireLavaProvider());
			event.registerSpecial(CursedParticles.FIRE_K.get(), CursedParticleRenderers.fireProvider());
			event.registerSpecial(CursedParticles.FIRE_LAVA_K.get(), CursedParticleRenderers.fireLavaProvider());
		});
		// The fourth `RegisterParticleGroupsEvent` listener; its groups are added alongside those
		// from the laser and fabrication listeners at the top.
		modBus.addListener((RegisterParticleGroupsEvent event) -> {
			CursedParticleRenderers.forEachGroup(event::register);
			DfcParticleRenderers.forEachGroup(event::register);
			EndothermicAshesClient.forEachGroup(event::register);
			RBMKSmokeRenderers.forEachGroup(event::register);
			RBMKJumpParticleGroups.forEachGroup(event::register);
		});

		// Resource reload
		modBus.addListener((AddClientReloadListenersEvent event) -> {
			// One reload listener, named by this identifier, rebuilds every instrument, mesh and
			// highlight cache whenever client resources reload, for example on a resource pack
			// change.
			var instruments = Identifier.parse("cytavo:instrument_resources");
			event.addListener(instruments, (ResourceManagerReloadListener) (manager -> {
				ControlPanelRenderers.reload();
				SpinnyLightRenderers.reload();
				MixingVatRenderers.reload();
				CoolantHeatexRenderers.reload();
				SolBlasterMeshes.reload();
				FluorescentLightMeshes.reload();
				TurbineMeshes.reload();
				TurbineHighlights.reload();
				ShieldMeshes.reload();
				RBMKJumpEffects.reload();
				// The Tom post effects and black sphere are closed on each reload rather than
				// reloaded like the caches above.
				TomPostEffects.close();
				TomBlackSphere.close();
			}));
			// The letter sign glyphs get their own reload listener so it can be ordered after
			// fonts on its own, separately from the instrument caches.
			var glyphs = Identifier.parse("cytavo:letter_sign_font");
			event.addListener(glyphs, (ResourceManagerReloadListener) (manager -> LetterSignGlyphs.reload()));
			// `addDependency(first, second)` makes `second` run after `first`, so glyphs reload
			// only after vanilla fonts have reloaded.
			event.addDependency(VanillaClientListeners.FONTS, glyphs);
			// The instrument listener runs after both `ObjMeshCache` and vanilla models have
			// reloaded, so the meshes and models it rebuilds from are already current.
			event.addDependency(ObjMeshCache.ID, instruments);
			event.addDependency(VanillaClientListeners.MODELS, instruments);
		});
	}
}
