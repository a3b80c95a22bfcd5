/*
 * Wires every client-side hook for the Fabric build at startup: key mappings, render pipelines,
 * entity and block-entity renderers, item model types, menu screens, particle providers and
 * groups, sprite sources, fog, block tints, recipe viewer pages, a per-tick update and resource
 * reload listeners. Several render classes expose forEach or register methods that take a method
 * reference such as RenderPipelines::register or ItemModels.ID_MAPPER::put, so the call site here
 * chooses the registry each item goes into. Static client effect state is reset through
 * clearConnectionEffects whenever a play connection starts or ends. The same state is advanced at
 * the end of every client tick. Reload listeners rebuild cached meshes and glyphs, and are ordered
 * to run after the fonts, models and OBJ meshes they read. Retained-mode renderers are added only
 * when the crankshaft mod is loaded, on top of the native renderers that are always registered.
 */
package com.cytavo.fabric.client;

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
import com.cytavo.client.model.BaleoniteModel;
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
import com.cytavo.fabric.fluid.CursedFabricPlacedFluidClient;
import com.cytavo.handler.cataclysm.CataclysmClientState;
import com.cytavo.hazard.CursedAdvisorWarnings;
import com.cytavo.integration.recipeviewer.CursedDfcPage;
import com.cytavo.integration.recipeviewer.CursedMachinePages;
import com.cytavo.integration.recipeviewer.CytavoRodPages;
import com.cytavo.integration.recipeviewer.RTGBlastFurnacePage;
import com.cytavo.integration.recipeviewer.SolBlasterPage;
import com.cytavo.inventory.container.CursedMenus;
import com.cytavo.items.food.FluidBottleItem;
import com.cytavo.particle.CursedParticles;
import com.cytavo.particle.TurbineSteamOptions;
import com.cytavo.world.SellafieldAppearance;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.particle.v1.ParticleGroupRegistry;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.SpriteSourceRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.ResourceReloaderKeys;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * As a ClientModInitializer, this class has onInitializeClient called by Fabric once on the client
 * during startup; it keeps no instance state, and everything it touches is static.
 */
public final class CursedFabricClient implements ClientModInitializer {
	/**
	 * Resets the static client-side state these classes keep between frames, so that effects,
	 * warnings or wind data from one world or server do not carry over into the next. It is run
	 * from both the INIT and DISCONNECT connection events, so state is dropped on leaving and
	 * again on joining. ShieldTextures is reloaded rather than cleared, so it is rebuilt here
	 * instead of only emptied.
	 */
	private static void clearConnectionEffects() {
		CursedAdvisorWarnings.clear();
		CursedWind.clearClient();
		DfcClientEffects.clear();
		DigammaClientEffects.clear();
		CataclysmClientState.clear();
		TomClientEffects.clear();
		ShieldTextures.reload();
		LaserClient.clear();
		SeismicClientState.clear();
	}

	@Override
	public void onInitializeClient() {
		// Adding LaserClient.POINT through Fabric's key mapping helper puts it in the controls
		// screen, where it can be rebound; LaserClient.tick in the tick handler below runs every
		// tick regardless.
		KeyMappingHelper.registerKeyMapping(LaserClient.POINT);
		// The particle group registrations for LaserRenderers happen here, earlier than the other
		// groups further down; each group the class yields is passed straight to
		// ParticleGroupRegistry.register.
		LaserRenderers.forEachGroup(ParticleGroupRegistry::register);
		// Each forEachPipeline or forEach call hands every pipeline its class owns to
		// RenderPipelines.register. Single pipelines such as DfcTextureGlitch.PIPELINE are
		// registered directly instead.
		FabricationRenderers.forEachPipeline(RenderPipelines::register);
		DebugBlackholeRenderTypes.forEach(RenderPipelines::register);
		TomPostEffects.forEachPipeline(RenderPipelines::register);
		RenderPipelines.register(DfcTextureGlitch.PIPELINE);
		TomBlackSphere.forEachPipeline(RenderPipelines::register);
		RenderPipelines.register(SeismicPlacementPreview.PIPELINE);
		// Calling get() on the entity holder resolves the entity type now, so CursedEntities must
		// already be registered when client init runs. GlowingOneRenderer::new serves as the
		// renderer factory.
		EntityRendererRegistry.register(CursedEntities.ENTITY_GLOWING_ONE.get(),GlowingOneRenderer::new);
		// ElevatorRenderers is initialised before its pipelines are handed over on the next line.
		ElevatorRenderers.initializeClient();
		ElevatorRenderers.forEachPipeline(RenderPipelines::register);
		CursedDoorRenderTypes.forEach(RenderPipelines::register);
		CursedTextRenderTypes.forEach(RenderPipelines::register);
		ControlPanelRenderers.forEachPipeline(RenderPipelines::register);
		DfcRenderTypes.forEach(RenderPipelines::register);
		CytavoTorexRenderTypes.forEach(RenderPipelines::register);
		DfcPostEffects.forEachPipeline(RenderPipelines::register);
		DigammaPostEffects.forEachPipeline(RenderPipelines::register);
		PWRSpriteRepeats.forEachPipeline(RenderPipelines::register);
		SpinnyLightRenderers.forEachPipeline(RenderPipelines::register);
		MixingVatRenderers.forEachPipeline(RenderPipelines::register);
		APRRenderers.forEachPipeline(RenderPipelines::register);
		AMSRenderers.forEachPipeline(RenderPipelines::register);
		RBMKSmokeRenderers.forEachPipeline(RenderPipelines::register);
		FuzzyRenderTypes.forEach(RenderPipelines::register);
		// Assigns the static factory through which BaleoniteModel instances are created, pointing
		// it at the Fabric implementation in this package; anything that reads FACTORY before this
		// line runs sees its earlier value.
		BaleoniteModel.FACTORY = FabricBaleoniteModel::new;
		// client.execute queues the reset on the client's main thread instead of running it on
		// whichever thread fires the connection event, so the static state is only touched from
		// the thread that renders and ticks with it.
		ClientPlayConnectionEvents.INIT.register((listener,client) -> client.execute(CursedFabricClient::clearConnectionEffects));
		ClientPlayConnectionEvents.DISCONNECT.register((listener,client) -> client.execute(CursedFabricClient::clearConnectionEffects));
		// Two recipe viewer pages are added as instances through RecipePages.addon, and the next
		// three classes register their own pages through static register methods.
		RecipePages.addon(new CursedDfcPage());
		RecipePages.addon(new SolBlasterPage());
		RTGBlastFurnacePage.register();
		CytavoRodPages.register();
		CursedMachinePages.register();
		// Unlike the neighbouring calls, SpinnyLightRenderers takes no mapper argument, so it
		// performs its own item model registration.
		SpinnyLightRenderers.registerItemModel();
		// ItemModels.ID_MAPPER::put is passed as a callback, so each class maps its item model
		// type identifiers into the vanilla item model mapper. Item definitions in resources can
		// only name a type once it has been mapped here.
		SPKRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		DfcRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		// Runs once at the end of every client tick, in this fixed order. DfcClientEffects,
		// DigammaClientEffects, TomClientEffects and LaserClient advance here, and their state is
		// what clearConnectionEffects empties.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			DfcClientEffects.tick();
			DigammaClientEffects.tick();
			TomClientEffects.tick();
			LaserClient.tick();
			SeismicPresentation.tick();
			NullApparitions.tick();
		});
		MixingVatRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		APRRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		FFRenderers.registerItemModels(ItemModels.ID_MAPPER::put);
		FluidControlsClient.registerItemModels(ItemModels.ID_MAPPER::put);
		// MenuScreens::register is passed in, so FluidControlsClient pairs each of its menu types
		// with a screen constructor. The other Gui and Screens classes below follow the same
		// pattern.
		FluidControlsClient.registerScreens(MenuScreens::register);
		// Block tints for AmatClient go through BlockColorRegistry here. FFRenderers adds its
		// tints in the same way further down.
		AmatClient.registerBlockTints(BlockColorRegistry::register);
		LetterSignRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		PWRFragmentRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		SolBlasterRenderers.registerItemModels(ItemModels.ID_MAPPER::put);
		TurbineItemModel.registerItemModel(ItemModels.ID_MAPPER::put);
		BroofRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		ReactorDoorItemModel.register(ItemModels.ID_MAPPER::put);
		CatwalkRailingItemModel.register(ItemModels.ID_MAPPER::put);
		FluorescentLightRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		HeatConsumerClient.registerItemModel(ItemModels.ID_MAPPER::put);
		AMSRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		ElevatorRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		AMSGui.register(MenuScreens::register);
		SlopGui.register(MenuScreens::register);
		CursedRBMKScreens.register(MenuScreens::register);
		CursedZirnoxScreens.register(MenuScreens::register);
		// These client initialisers run after the screen registrations above and before the
		// advisor and rifle item models are mapped.
		PWRWreckRenderers.initializeClient();
		PWRClient.initialize();
		ControlUpgradeScreen.register();
		AdvisorClient.initialize();
		AMRifleClient.initialize();
		AdvisorClient.registerItemModel(ItemModels.ID_MAPPER::put);
		AMRifleClient.registerItemModel(ItemModels.ID_MAPPER::put);
		// This lambda and the constructor references used for LWR_TERMINAL, CRATE_LABEL and
		// RACK_CRATE are interchangeable screen constructors taking menu, inventory and title.
		// Each menu type is resolved with get() at this point.
		MenuScreens.register(CursedMenus.ADVISOR.get(), (menu, inv, title) -> new AdvisorScreen(menu, inv, title));
		// Registering a MapCodec under these sprite source identifiers lets atlas definitions in
		// resource packs name the two custom source types; an atlas that names either type can
		// only be decoded after this registration.
		SpriteSourceRegistry.register(FluidBottleItem.OVERLAY_SOURCE, FluidBottleOverlaySource.MAP_CODEC);
		SpriteSourceRegistry.register(SellafieldAppearance.SPRITE_SOURCE, SellafieldSpriteSource.MAP_CODEC);
		CytavoFuelRenderers.registerItemModel(ItemModels.ID_MAPPER::put);
		CytavoFuelRenderers.forEachPipeline(RenderPipelines::register);
		RBMKJumpRenderTypes.forEachPipeline(RenderPipelines::register);
		PWRGuiPipelines.forEach(RenderPipelines::register);
		SolBlasterRenderers.initializeClient();
		TurbineClientEffects.register();
		TurbineHighlights.pipelines(RenderPipelines::register);
		RenderPipelines.register(AMRifleLockHud.PIPELINE);
		FalloutWeatherRenderer.pipelines(RenderPipelines::register);
		FalloutFieldsClient.initialize();
		// Pairs each custom particle type with a provider constructor, so spawned particles of
		// that type are created by SellacityCloudParticle or TurbineSteamParticle.
		ParticleProviderRegistry.getInstance().register(CursedParticles.ACID_CLOUD.get(), SellacityCloudParticle.Provider::new);
		ParticleProviderRegistry.getInstance().register(TurbineSteamOptions.TYPE.get(), TurbineSteamParticle.Provider::new);
		FFRenderers.registerBlockTints(BlockColorRegistry::register);
		// CursedBiomeFog::select is handed to FogOverrides as a selector callback; this file does
		// not show when FogOverrides calls it.
		FogOverrides.register(CursedBiomeFog::select);
		CursedImmersionFog.init();
		CursedFabricPlacedFluidClient.initialize();
		MenuScreens.register(CursedMenus.CONTROL_PANEL.get(), (menu, inv, title) -> new ControlPanelScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.ELEVATOR_CABIN.get(), (menu, inv, title) -> new ElevatorCabinScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.REGEX_FILTER.get(), (menu, inv, title) -> new RegexFilterScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.ELEVATOR_FLOOR.get(), (menu, inv, title) -> new ElevatorFloorScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.ELEVATOR_RADIO.get(), (menu, inv, title) -> new ElevatorRadioScreen(menu, inv, title));
		APRGui.register(MenuScreens::register);
		HeatConsumerClient.registerScreens(MenuScreens::register);
		MenuScreens.register(CursedMenus.COOLANT_HEATEX.get(), (menu, inv, title) -> new CoolantHeatexScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.LWR_TERMINAL.get(), PWRTerminalScreen::new);
		MenuScreens.register(CursedMenus.SOL_BLASTER.get(), (menu, inv, title) -> new SolBlasterScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.DFC_CORE.get(), (menu, inv, title) -> new DfcCoreScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.DFC_INJECTOR.get(), (menu, inv, title) -> new DfcInjectorScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.DFC_EMITTER.get(), (menu, inv, title) -> new DfcEmitterScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.DFC_RECEIVER.get(), (menu, inv, title) -> new DfcReceiverScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.DFC_STABILIZER.get(), (menu, inv, title) -> new DfcStabilizerScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.DFC_EXCHANGER.get(), (menu, inv, title) -> new DfcExchangerScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.DFC_PULSER.get(), (menu, inv, title) -> new DfcPulserScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.DFC_CREATIVE_EMITTER.get(), (menu, inv, title) -> new DfcCreativeEmitterScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.MIXINGVAT.get(), (menu, inv, title) -> new MixingVatScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.SALT_SEPARATOR.get(), (menu, inv, title) -> new SaltSeparatorScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.CRATE_LABEL.get(), CrateLabelScreen::new);
		MenuScreens.register(CursedMenus.CRATE_TUNGSTEN.get(), (menu, inv, title) -> new TungstenCrateScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.RACK_CRATE.get(), RackCrateScreen::new);
		MenuScreens.register(CursedMenus.BROOF.get(), (menu, inv, title) -> new BroofScreen(menu, inv, title));
		MenuScreens.register(CursedMenus.MISSILE_CUSTOMNUKE.get(), (menu, inv, title) -> new CustomNukeMissileScreen(menu, inv, title));
		BlockEntityShading.claim("cytavo");
		// Each nativeRenderer() call supplies the renderer factory for its block entity type.
		// These registrations happen whether or not crankshaft is loaded.
		BlockEntityRendererRegistry.register(CursedBlockEntities.CONTROL_PANEL.get(), ControlPanelRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.APR_CORE.get(),APRRenderers.nativeRenderer());
		EntityRendererRegistry.register(CursedEntities.ENTITY_ELEVATOR.get(), ElevatorRenderers.cabin());
		EntityRendererRegistry.register(CursedEntities.ENTITY_COUNTERWEIGHT.get(), ElevatorRenderers.weight());
		BlockEntityRendererRegistry.register(CursedBlockEntities.ELEVATOR_BUFFER.get(), ElevatorRenderers.buffer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.ELEVATOR_FLOOR.get(), ElevatorRenderers.floor());
		BlockEntityRendererRegistry.register(CursedBlockEntities.AMS_BASE.get(), AMSRenderers.base());
		// AMS_EMITTER and AMS_LIMITER both use AMSRenderers.driver(), while AMS_BASE has its own
		// renderer.
		BlockEntityRendererRegistry.register(CursedBlockEntities.AMS_EMITTER.get(), AMSRenderers.driver());
		BlockEntityRendererRegistry.register(CursedBlockEntities.AMS_LIMITER.get(), AMSRenderers.driver());
		BlockEntityRendererRegistry.register(CursedBlockEntities.SOL_BLASTER.get(), SolBlasterRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.LETTER_SIGN.get(), LetterSignRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.MIXINGVAT.get(), MixingVatRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.COOLANT_HEATEX.get(), CoolantHeatexRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.SELLACITY_RACK.get(), RackRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.LIGHT_UNLIT.get(), FluorescentLightRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.LWRWRECK.get(), PWRWreckRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.WIND_TURBINE_MEDIUM.get(), WindTurbineRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.SPINNY_LIGHT.get(), SpinnyLightRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.BM_POWER_BOX.get(), BMPowerBoxRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(CursedBlockEntities.SPK_CABLE.get(), SPKRenderers.nativeRenderer());
		// All four crate types come from ModBlockEntities rather than CursedBlockEntities, and
		// each is given the same label renderer factory, so labels draw on those crates as well.
		BlockEntityRendererRegistry.register(ModBlockEntities.CRATE_IRON.get(), CrateLabelRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(ModBlockEntities.CRATE_STEEL.get(), CrateLabelRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(ModBlockEntities.CRATE_DESH.get(), CrateLabelRenderers.nativeRenderer());
		BlockEntityRendererRegistry.register(ModBlockEntities.CRATE_HOT.get(), CrateLabelRenderers.nativeRenderer());
		// retained-mode renderers are only registered when crankshaft is present
		if (Platform.isModLoaded("crankshaft")) {
			// Every class in this block has already had a native renderer registered
			// unconditionally above. Without crankshaft, those native renderers are the only ones;
			// with it, the retained registrations are added to them.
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
		}
		// Four particle types get providers built by CursedParticleRenderers factory methods,
		// rather than by constructor references as with the acid cloud and turbine steam.
		ParticleProviderRegistry.getInstance().register(CursedParticles.BALEFIRE.get(), CursedParticleRenderers.balefireProvider());
		ParticleProviderRegistry.getInstance().register(CursedParticles.BALEFIRE_LAVA.get(), CursedParticleRenderers.balefireLavaProvider());
		ParticleProviderRegistry.getInstance().register(CursedParticles.FIRE_K.get(), CursedParticleRenderers.fireProvider());
		ParticleProviderRegistry.getInstance().register(CursedParticles.FIRE_LAVA_K.get(), CursedParticleRenderers.fireLavaProvider());
		// The remaining particle groups are registered here; LaserRenderers registered its groups
		// at the start of the method.
		CursedParticleRenderers.forEachGroup(ParticleGroupRegistry::register);
		DfcParticleRenderers.forEachGroup(ParticleGroupRegistry::register);
		FabricationRenderers.forEachGroup(ParticleGroupRegistry::register);
		EndothermicAshesClient.forEachGroup(ParticleGroupRegistry::register);
		RBMKSmokeRenderers.forEachGroup(ParticleGroupRegistry::register);
		RBMKJumpParticleGroups.forEachGroup(ParticleGroupRegistry::register);
		// This identifier names the reload listener, and the same object is passed to the ordering
		// calls at the end. Identifier.parse throws if the string is not a valid identifier.
		Identifier resources = Identifier.parse("cytavo:instrument_resources");
		// Both listeners are registered on the client resources loader, so they run on resource
		// pack reloads and not on data pack reloads.
		ResourceLoader loader = ResourceLoader.get(PackType.CLIENT_RESOURCES);
		// The cast turns the lambda into a ResourceManagerReloadListener, whose single reload
		// method does all its work in one step once the preparation phase has finished. The
		// manager argument is ignored, and each class reloads from its own sources.
		loader.registerReloadListener(resources, (ResourceManagerReloadListener)manager -> {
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
			// TomPostEffects and TomBlackSphere are closed rather than reloaded, so whatever they
			// hold from the previous resource set is released on every reload.
			TomPostEffects.close();
			TomBlackSphere.close();
		});
		Identifier glyphs = Identifier.parse("cytavo:letter_sign_font");
		// Glyph data has a separate listener because it depends on fonts, while the instrument
		// resources depend on models and meshes; keeping them apart lets each be ordered against
		// its own prerequisite.
		loader.registerReloadListener(glyphs, (ResourceManagerReloadListener)manager -> LetterSignGlyphs.reload());
		// glyphs reload after fonts; instrument resources after OBJ meshes and models
		loader.addListenerOrdering(ResourceReloaderKeys.Client.FONTS, glyphs);
		// Both orderings for resources refer to the same Identifier used when the listener was
		// registered. Without them, the mesh and model reloads above could read geometry from the
		// previous resource set.
		loader.addListenerOrdering(ObjMeshCache.ID, resources);
		loader.addListenerOrdering(ResourceReloaderKeys.Client.MODELS, resources);
	}
}
