/*
 * Runs the mod's whole startup registration from one static method, register, which steps through
 * each subsystem in a fixed sequence. It first sets up a few shared hooks (cell buckets, machine
 * data, a config-backed recipe condition and this mod's multiblock layout source). Next it forces
 * the static initialization of several holder classes through load, then calls each feature
 * group's register or init method one after another. The class itself keeps only the mod id and
 * the registration namespace built from it. If a holder class cannot be found, an
 * IllegalStateException ends the sequence, and the later calls do not run.
 */
package com.cytavo;

import com.hbm.blocks.multiblock.MultiblockLayouts;
import com.hbm.explosion.SoliniumBlockConversion;
import com.hbm.registration.Registrar;
import com.cytavo.advancement.PWRAdvancements;
import com.cytavo.blockentity.machine.CursedWind;
import com.cytavo.blockentity.machine.apr.APRFailure;
import com.cytavo.blockentity.machine.dfc.DfcClientTickers;
import com.cytavo.blockentity.machine.dfc.DfcFieldLifecycle;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKEffects;
import com.cytavo.blockentity.machine.turbine.ModularTurbines;
import com.cytavo.blockentity.network.AmatGraph;
import com.cytavo.blockentity.network.FFGraph;
import com.cytavo.blockentity.network.SPKGraph;
import com.cytavo.blocks.CursedBlockEntities;
import com.cytavo.blocks.CursedBlocks;
import com.cytavo.blocks.CursedCellBuckets;
import com.cytavo.blocks.bomb.ChudContent;
import com.cytavo.blocks.bomb.CustomNukeMissileContent;
import com.cytavo.blocks.bomb.ThermonuclearAshContent;
import com.cytavo.blocks.generic.CatwalkRailingContent;
import com.cytavo.blocks.generic.CoriumContent;
import com.cytavo.blocks.generic.CrimsonDoorContent;
import com.cytavo.blocks.generic.CursedAsphalts;
import com.cytavo.blocks.generic.CursedBuildingBlocks;
import com.cytavo.blocks.generic.CursedDenseBuildingBlocks;
import com.cytavo.blocks.generic.CursedDigammitite;
import com.cytavo.blocks.generic.CursedReactorBuildingBlocks;
import com.cytavo.blocks.generic.FluorescentLightContent;
import com.cytavo.blocks.generic.GlowingOneContent;
import com.cytavo.blocks.generic.LetterSignContent;
import com.cytavo.blocks.generic.OilyCoalContent;
import com.cytavo.blocks.generic.OilyCoalMining;
import com.cytavo.blocks.generic.PinkDoorContent;
import com.cytavo.blocks.generic.ReactorDoorContent;
import com.cytavo.blocks.generic.ZetaliteContent;
import com.cytavo.blocks.machine.AmspContent;
import com.cytavo.blocks.machine.BMPowerBoxContent;
import com.cytavo.blocks.machine.ControlPanelContent;
import com.cytavo.blocks.machine.CoolantHeatexContent;
import com.cytavo.blocks.machine.CursedZirnoxContent;
import com.cytavo.blocks.machine.FabricationContent;
import com.cytavo.blocks.machine.HeatConsumerContent;
import com.cytavo.blocks.machine.MeteorDiverterContent;
import com.cytavo.blocks.machine.RTGBlastFurnaceContent;
import com.cytavo.blocks.machine.RegexFilterContent;
import com.cytavo.blocks.machine.SlopContent;
import com.cytavo.blocks.machine.SolBlasterContent;
import com.cytavo.blocks.machine.WindTurbineContent;
import com.cytavo.blocks.machine.ams.AMSContent;
import com.cytavo.blocks.machine.apr.APRComponentContent;
import com.cytavo.blocks.machine.apr.APRContent;
import com.cytavo.blocks.machine.dfc.DfcContent;
import com.cytavo.blocks.machine.elevator.ElevatorContent;
import com.cytavo.blocks.machine.lftr.MSRContent;
import com.cytavo.blocks.machine.lftr.MixingVatContent;
import com.cytavo.blocks.machine.lftr.SaltSeparatorContent;
import com.cytavo.blocks.machine.pwr.CytavoFuelContent;
import com.cytavo.blocks.machine.pwr.PWRBasicContent;
import com.cytavo.blocks.machine.pwr.PWRBobbleContent;
import com.cytavo.blocks.machine.pwr.PWRContent;
import com.cytavo.blocks.machine.pwr.PWRControlContent;
import com.cytavo.blocks.machine.pwr.PWRFuelContent;
import com.cytavo.blocks.machine.pwr.PWRPeripheralContent;
import com.cytavo.blocks.machine.pwr.PWRTerminalContent;
import com.cytavo.blocks.machine.pwr.RBMKSmokeContent;
import com.cytavo.blocks.machine.rbmk.CursedRealerSimContent;
import com.cytavo.blocks.machine.storage.BroofContent;
import com.cytavo.blocks.machine.storage.CrateLabelContent;
import com.cytavo.blocks.machine.storage.FFTankContent;
import com.cytavo.blocks.machine.storage.RackContent;
import com.cytavo.blocks.network.AmatContent;
import com.cytavo.blocks.network.ControlTorchContent;
import com.cytavo.blocks.network.FFContent;
import com.cytavo.blocks.network.FluidControlsContent;
import com.cytavo.blocks.network.SPKContent;
import com.cytavo.blocks.test.DebugContent;
import com.cytavo.control.CEPhysicalControls;
import com.cytavo.control.ControlEvent;
import com.cytavo.control.controls.ControlInstruments;
import com.cytavo.data.CursedExplosionData;
import com.cytavo.data.CursedMachineData;
import com.cytavo.data.CursedRecipeConditions;
import com.cytavo.data.CursedWorldData;
import com.cytavo.entity.CursedEntities;
import com.cytavo.entity.effect.DigammaFallout;
import com.cytavo.entity.effect.CytavoTorexes;
import com.cytavo.explosion.EndothermicExplosion;
import com.cytavo.explosion.SoliniumTerrain;
import com.cytavo.handler.cataclysm.Cataclysm;
import com.cytavo.handler.fallout.FalloutFields;
import com.cytavo.handler.seismic.SeismicWorldState;
import com.cytavo.hazard.CursedHazards;
import com.cytavo.inventory.container.APRMenus;
import com.cytavo.inventory.container.CursedMenus;
import com.cytavo.inventory.container.CursedRBMKMenus;
import com.cytavo.inventory.container.DfcMenus;
import com.cytavo.inventory.fluid.CursedFluids;
import com.cytavo.inventory.fluid.CursedPlacedFluids;
import com.cytavo.inventory.recipes.CursedDfcRecipes;
import com.cytavo.items.CursedCloudCapsules;
import com.cytavo.items.CursedDataComponents;
import com.cytavo.items.CursedDenseBuildingItems;
import com.cytavo.items.CursedDfcItems;
import com.cytavo.items.CursedItems;
import com.cytavo.items.CursedResourceItems;
import com.cytavo.items.CursedSimpleItems;
import com.cytavo.items.armor.RadGlassesItem;
import com.cytavo.items.food.CursedFluidBottles;
import com.cytavo.items.food.CursedMeltdownPills;
import com.cytavo.items.machine.APRComponentItems;
import com.cytavo.items.machine.ControlUpgradeItem;
import com.cytavo.items.machine.CursedAPRItems;
import com.cytavo.items.machine.CursedFissiumPellet;
import com.cytavo.items.machine.DfcCrucifixes;
import com.cytavo.items.machine.DfcFocusLenses;
import com.cytavo.items.machine.DfcHardwareItems;
import com.cytavo.items.machine.DfcItemProperties;
import com.cytavo.items.machine.DfcShrapnelItems;
import com.cytavo.items.machine.FuzzyContent;
import com.cytavo.items.machine.PWRCreativeContents;
import com.cytavo.items.machine.PWRDebrisItems;
import com.cytavo.items.special.Advisor;
import com.cytavo.items.tool.CursedLaserDetonator;
import com.cytavo.items.weapon.AMRifleContent;
import com.cytavo.items.weapon.AMRifleParts;
import com.cytavo.items.weapon.grenade.CursedGrenades;
import com.cytavo.packet.DfcCloudStatePayload;
import com.cytavo.packet.DfcEffectsPayload;
import com.cytavo.packet.DigammaEffectPayload;
import com.cytavo.packet.EndothermicAshes;
import com.cytavo.packet.FuzzyTankLearnPayload;
import com.cytavo.packet.GeigerReportPayload;
import com.cytavo.packet.OperatorShakePayload;
import com.cytavo.packet.PWRPressurePayload;
import com.cytavo.packet.PWRShakePayload;
import com.cytavo.particle.CursedParticleEmitters;
import com.cytavo.particle.CursedParticles;
import com.cytavo.potion.CursedEffects;
import com.cytavo.sound.APRSounds;
import com.cytavo.sound.CursedSounds;
import com.cytavo.world.CursedCraterAura;
import com.cytavo.world.CursedWorldServerConfig;
import com.cytavo.world.SellafieldAppearance;
import com.cytavo.world.biome.SellacityBiomeSource;
import com.cytavo.world.feature.SellacityRoadFeature;
import com.cytavo.world.gen.PWRBunkerProcessor;
import com.cytavo.world.gen.PWRSpaceshipProcessor;
import com.cytavo.world.gen.sellacity.SellacityHeight;
import com.cytavo.world.gen.sellacity.SellacityRoadHeight;

/**
 * Static-only holder: the private constructor blocks instances, so everything goes through MOD_ID,
 * REG and register.
 */
public final class Cursed {
    private Cursed() {}

	/**
	 * Namespace string shared by REG and the multiblock layout source below; the biome and density
	 * ids further down repeat it as a literal instead of reading it from here.
	 */
	public static final String MOD_ID = "cytavo";
	/**
	 * Built once, when Cursed itself is initialized, so it already exists before register's first
	 * line runs, whatever order the calls inside register take.
	 */
	public static final com.hbm.registration.Reg.Namespace REG = com.hbm.registration.Reg.in(MOD_ID, Cursed.class);

    /**
     * Each step runs exactly once per call and in source order; nothing here checks for a second
     * call or skips a step that was already done. Some classes are touched more than once
     * (CursedSounds is loaded and later init'ed, CursedBlocks is loaded and later gets three
     * separate register calls), so moving a line can change which of those steps comes first.
     */
    public static void register() {
        CursedCellBuckets.register();
        CursedMachineData.register();
        // The method reference is not invoked here; reflectorCompat is read only when something
        // evaluates the "cytavo_reflector_compat" condition, so a config change after startup can
        // still take effect.
        CursedRecipeConditions.add("cytavo_reflector_compat", CursedWorldServerConfig::reflectorCompat);
        // Passes this class and the mod id, so multiblock layouts are looked up relative to this
        // mod's own classes and namespace.
        MultiblockLayouts.addSource(Cursed.class, MOD_ID);
        // These holders are only initialized, nothing is called on them; whatever their static
        // initializers set up happens here, in this order, ahead of every register call below.
        load(CursedDataComponents.class);
        load(CursedSounds.class);
        load(CursedBlocks.class);
        load(CursedItems.class);
        load(CursedBlockEntities.class);
        load(CursedEntities.class);
        load(CursedMenus.class);
        // The three network graph classes are initialized here, well before SPKContent, FFContent
        // and AmatContent register further down.
        load(SPKGraph.class);
        load(FFGraph.class);
        load(AmatGraph.class);
        CursedExplosionData.register();
        // Hands over a method reference; transmute does not run now, only when the solinium
        // conversion calls it later.
        SoliniumBlockConversion.claim(SoliniumTerrain::transmute);
        CursedWorldData.register();
        DfcRuntimeData.register();
        DfcItemProperties.register();
        ControlEvent.init();
        CursedWind.register();
        WindTurbineContent.register();
        AmspContent.register();
        // CursedSounds was already initialized by load above, so init runs after its static fields
        // exist.
        CursedSounds.init();
        GlowingOneContent.register();
        CursedCraterAura.register();
        SellafieldAppearance.register();
        Cataclysm.register();
        OperatorShakePayload.register();
        DigammaEffectPayload.register();
        CursedParticles.init();
        CursedParticleEmitters.register();
        ControlInstruments.register();
        CursedFluids.register();
        CursedPlacedFluids.register();
        DebugContent.register();
        CytavoTorexes.register();
        DigammaFallout.register();
        FalloutFields.register();
        EndothermicExplosion.register();
        EndothermicAshes.register();
        CursedEffects.register();
        CursedMeltdownPills.register();
        CursedFluidBottles.register();
        CursedGrenades.register();
        CursedHazards.register();
        // CursedBlocks was initialized by load earlier; its register call comes here, while
        // cursedWasteRegister and pwrFalloutRegister come later and are separated from it by other
        // groups.
        CursedBlocks.register();
        MeteorDiverterContent.register();
        CursedBuildingBlocks.register();
        CursedAsphalts.register();
        CursedSimpleItems.register();
        CoriumContent.register();
        ThermonuclearAshContent.register();
        CursedFissiumPellet.register();
        CursedLaserDetonator.register();
        GeigerReportPayload.register();
        CursedDenseBuildingItems.register();
        CursedDfcItems.register();
        CursedResourceItems.register();
        FuzzyTankLearnPayload.register();
        CursedCloudCapsules.register();
        ControlUpgradeItem.register();
        RadGlassesItem.register();
        Advisor.register();
        // The road height and road feature go in just before the biome source and density function
        // type that follow.
        SellacityRoadHeight.register();
        SellacityRoadFeature.register();
        // The "cytavo" prefix in these two ids is written out rather than built from MOD_ID. If
        // MOD_ID changes, these strings must change with it, or the entries land in a different
        // namespace.
        Registrar.registerBiomeSource("cytavo:sellacity", SellacityBiomeSource.CODEC);
        Registrar.registerDensityFunctionType("cytavo:sellacity_height", SellacityHeight.CODEC);
        CursedDenseBuildingBlocks.register();
        CursedDigammitite.register();
        OilyCoalContent.register();
        OilyCoalMining.register();
        // Split out from CursedBlocks.register above and run after the digammitite and oily coal
        // content; pwrFalloutRegister follows after ZetaliteContent.
        CursedBlocks.cursedWasteRegister();
        ZetaliteContent.register();
        CursedBlocks.pwrFalloutRegister();
        LetterSignContent.register();
        CursedReactorBuildingBlocks.register();
        CatwalkRailingContent.register();
        ControlPanelContent.register();
        ControlTorchContent.register();
        CEPhysicalControls.register();
        BMPowerBoxContent.register();
        SPKContent.register();
        FFContent.register();
        AmatContent.register();
        FluidControlsContent.register();
        FuzzyContent.register();
        SaltSeparatorContent.register();
        MSRContent.register();
        MixingVatContent.register();
        FFTankContent.register();
        // DFC recipes, lenses, crucifixes, shrapnel and hardware items go in before the DfcContent
        // machine itself, then its menus, payloads, field lifecycle and client tickers.
        CursedDfcRecipes.register();
        DfcFocusLenses.register();
        DfcCrucifixes.register();
        DfcShrapnelItems.register();
        DfcHardwareItems.register();
        DfcContent.register();
        DfcMenus.register();
        DfcEffectsPayload.register();
        DfcFieldLifecycle.register();
        DfcCloudStatePayload.register();
        DfcClientTickers.register();
        FabricationContent.register();
        CrateLabelContent.register();
        RackContent.register();
        BroofContent.register();
        FluorescentLightContent.register();
        PWRDebrisItems.register();
        // APR items and component items precede the component blocks and the APR machine, and
        // APRFailure registers before APRContent.
        CursedAPRItems.register();
        APRComponentItems.register();
        APRComponentContent.register();
        SolBlasterContent.register();
        AMRifleParts.register();
        AMRifleContent.register();
        APRFailure.register();
        APRContent.register();
        APRMenus.register();
        APRSounds.register();
        CursedRealerSimContent.register();
        CursedRBMKMenus.register();
        CursedRBMKEffects.register();
        CursedZirnoxContent.register();
        ModularTurbines.register();
        CytavoFuelContent.register();
        HeatConsumerContent.register();
        CoolantHeatexContent.register();
        RTGBlastFurnaceContent.register();
        // PWR advancements register ahead of every PWR content group, and the PWR payloads come
        // only after all of them.
        PWRAdvancements.register();
        PWRBasicContent.register();
        PWRContent.register();
        PWRFuelContent.register();
        PWRControlContent.register();
        PWRPeripheralContent.register();
        PWRTerminalContent.register();
        PWRBobbleContent.register();
        PWRCreativeContents.register();
        RBMKSmokeContent.register();
        PWRShakePayload.register();
        PWRPressurePayload.register();
        AMSContent.register();
        SlopContent.register();
        ChudContent.register();
        CustomNukeMissileContent.register();
        // The two structure processors are among the last registrations, after every block and
        // item group above.
        PWRBunkerProcessor.register();
        PWRSpaceshipProcessor.register();
        SeismicWorldState.register();
        ElevatorContent.register();
        RegexFilterContent.register();
        ReactorDoorContent.register();
        CrimsonDoorContent.register();
        PinkDoorContent.register();
    }

    /**
     * A class literal such as CursedItems.class loads the class but does not initialize it;
     * passing true to forName makes the JVM run the static initializer. If the class was already
     * initialized, for example because an earlier call touched one of its static fields, the JVM
     * does not run it again, so calling this twice is harmless.
     */
    private static void load(Class<?> holder) {
        try {
            // Uses the holder's own class loader, so the lookup finds the same class the literal
            // already named instead of a copy from another loader.
            Class.forName(holder.getName(), true, holder.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so register needs no throws clause; the error leaves
            // register, and every later call is skipped. An exception thrown inside the static
            // initializer itself is not caught here; it arrives as an ExceptionInInitializerError.
            throw new IllegalStateException("content holder is missing: " + holder.getName(), e);
        }
    }
}
