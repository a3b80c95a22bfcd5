/*
 * Registers the package's block entity types with the shared registrar Cursed.REG and keeps one
 * public static handle per type. The handles are created in field order when the class is first
 * initialised. Each entry passes a registry id and a supplier that builds a BlockEntityType from a
 * block entity factory and the set of blocks allowed to host it. The CursedBlocks handles are read
 * only when that supplier runs. The returned handle can then be chained with ticksServerAt and/or
 * ticksClientAt to pick a ticker from BlockEntityTicks; entries with neither call get no ticker
 * set here. Most valid-block sets use Set.of, while larger groups go through the blocks helper or
 * a stream over a handle collection.
 */
package com.cytavo.blocks;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.registration.Reg;
import com.cytavo.Cursed;
import com.cytavo.blockentity.CursedDoorBlockEntity;
import com.cytavo.blockentity.DebugBlackholeBlockEntity;
import com.cytavo.blockentity.DebugFluidSourceBlockEntity;
import com.cytavo.blockentity.DebugFluidTankBlockEntity;
import com.cytavo.blockentity.DebugVoiderBlockEntity;
import com.cytavo.blockentity.FluorescentLightBlockEntity;
import com.cytavo.blockentity.LetterSignBlockEntity;
import com.cytavo.blockentity.ReactorDoorBlockEntity;
import com.cytavo.blockentity.machine.BMPowerBoxBlockEntity;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.blockentity.machine.CoolantHeatexBlockEntity;
import com.cytavo.blockentity.machine.HPBoilerBlockEntity;
import com.cytavo.blockentity.machine.MeteorDiverterBlockEntity;
import com.cytavo.blockentity.machine.RTGBlastFurnaceBlockEntity;
import com.cytavo.blockentity.machine.RTGHeaterBlockEntity;
import com.cytavo.blockentity.machine.RegexFilterBlockEntity;
import com.cytavo.blockentity.machine.SlopBlockEntity;
import com.cytavo.blockentity.machine.SolBlasterBlockEntity;
import com.cytavo.blockentity.machine.SpinnyLightBlockEntity;
import com.cytavo.blockentity.machine.WindTurbineBlockEntity;
import com.cytavo.blockentity.machine.ams.AMSBaseBlockEntity;
import com.cytavo.blockentity.machine.ams.AMSDriverBlockEntity;
import com.cytavo.blockentity.machine.apr.APRCoreBlockEntity;
import com.cytavo.blockentity.machine.apr.APRFluidIOBlockEntity;
import com.cytavo.blockentity.machine.apr.APRPowerOutletBlockEntity;
import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.CreativeEmitterBlockEntity;
import com.cytavo.blockentity.machine.dfc.ReinforcedAbsorberBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorBufferBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorFloorBlockEntity;
import com.cytavo.blockentity.machine.elevator.ElevatorPulleyBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSRArbitraryBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSRControlBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSREjectorBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSRElementBlockEntity;
import com.cytavo.blockentity.machine.lftr.MSRPlugBlockEntity;
import com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity;
import com.cytavo.blockentity.machine.lftr.SaltSeparatorBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRComputerBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRControlBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRFuelBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWROccsBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRPortBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRTerminalBlockEntity;
import com.cytavo.blockentity.machine.pwr.PWRWreckBlockEntity;
import com.cytavo.blockentity.machine.pwr.RBMKSmokeBlockEntity;
import com.cytavo.blockentity.machine.rbmk.CursedRealerSimBlockEntity;
import com.cytavo.blockentity.machine.storage.BroofBlockEntity;
import com.cytavo.blockentity.machine.storage.FFTankBlockEntity;
import com.cytavo.blockentity.machine.storage.RackBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineComponentBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineCoreBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineFluidPortBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineFlywheelBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbinePowerPortBlockEntity;
import com.cytavo.blockentity.network.AmatChargerBlockEntity;
import com.cytavo.blockentity.network.AmatDuctBlockEntity;
import com.cytavo.blockentity.network.ControlTorchBlockEntity;
import com.cytavo.blockentity.network.DuctGaugeBlockEntity;
import com.cytavo.blockentity.network.DuctValveBlockEntity;
import com.cytavo.blockentity.network.FFConverterBlockEntity;
import com.cytavo.blockentity.network.FFDuctBlockEntity;
import com.cytavo.blockentity.network.FFFilterBlockEntity;
import com.cytavo.blockentity.network.FFPumpBlockEntity;
import com.cytavo.blockentity.network.SPKCableBlockEntity;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Holds only static registration handles and keeps no other state. The Cursed.REG.be calls run
 * during static initialisation, so none of them happens until code first uses a field or otherwise
 * initialises this class.
 */
public final class CursedBlockEntities {
    /**
     * Private and empty so the holder is never instantiated; every member is static.
     */
    private CursedBlockEntities() {
    }

    /**
     * Gathers the blocks behind the given handles into a new mutable HashSet, calling get on each
     * handle in argument order. Unlike Set.of, which throws IllegalArgumentException on duplicate
     * elements and NullPointerException on null, this helper collapses duplicates to one entry and
     * stores a null as-is. Zero handles yield an empty set. It is called only from inside the
     * suppliers below, so its get calls are deferred until the type is built.
     */
    private static Set<Block> blocks(Reg.Handle<? extends Block>... handles) {
        Set<Block> blocks = new HashSet<>();
        // One get per handle; an exception thrown by get propagates out and no set is returned.
        for (Reg.Handle<? extends Block> handle : handles)
            blocks.add(handle.get());
        return blocks;
    }

    /**
     * Every entry follows this shape. The id string names the type in the registry, and the lambda
     * defers construction of the BlockEntityType, so CursedBlocks handles are not read while this
     * field initialises. The constructor reference is the factory for each new block entity of the
     * type, and the Set lists the only blocks on which the type is valid. This one ticks on both
     * sides, using SERVER and CLIENT.
     */
    public static final Reg.BeHandle<WindTurbineBlockEntity> WIND_TURBINE_MEDIUM = Cursed.REG.be("wind_turbine_medium",
            () -> new BlockEntityType<>(
                    WindTurbineBlockEntity::new,
                    Set.of(CursedBlocks.WIND_TURBINE_MEDIUM.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Debug fluid source, also ticked on both server and client and hosted by a single block.
     */
    public static final Reg.BeHandle<DebugFluidSourceBlockEntity> TEST_FF_SOURCE = Cursed.REG.be("test_ff_source",
            () -> new BlockEntityType<>(
                    DebugFluidSourceBlockEntity::new,
                    Set.of(CursedBlocks.TEST_FF_SOURCE.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Server ticker only; with no ticksClientAt call, no client ticker is set for this type in
     * this file.
     */
    public static final Reg.BeHandle<DebugFluidTankBlockEntity> TEST_FF_TANK = Cursed.REG.be("test_ff_tank",
            () -> new BlockEntityType<>(
                    DebugFluidTankBlockEntity::new,
                    Set.of(CursedBlocks.TEST_FF_TANK.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * Neither ticksServerAt nor ticksClientAt is chained, so the handle is kept exactly as be
     * returns it.
     */
    public static final Reg.BeHandle<DebugBlackholeBlockEntity> TEST_BLACKHOLE_RENDER = Cursed.REG.be("test_blackhole_render",
            () -> new BlockEntityType<>(
                    DebugBlackholeBlockEntity::new,
                    Set.of(CursedBlocks.TEST_BLACKHOLE_RENDER.get())));

    /**
     * Server-only ticker bound to the single voider block.
     */
    public static final Reg.BeHandle<DebugVoiderBlockEntity> TEST_FLUID_VOIDER = Cursed.REG.be("test_fluid_voider",
            () -> new BlockEntityType<>(
                    DebugVoiderBlockEntity::new,
                    Set.of(CursedBlocks.TEST_FLUID_VOIDER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * Server-only ticker bound to the single diverter block.
     */
    public static final Reg.BeHandle<MeteorDiverterBlockEntity> METEOR_DIVERTER = Cursed.REG.be("meteor_diverter",
            () -> new BlockEntityType<>(
                    MeteorDiverterBlockEntity::new,
                    Set.of(CursedBlocks.METEOR_DIVERTER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * The valid-block set comes from the CursedBlocks.LETTER_SIGNS collection, so a sign block
     * added there is covered here without editing this entry. Collectors.toUnmodifiableSet drops
     * duplicate blocks and throws NullPointerException if a handle yields null. An empty
     * collection gives an empty set, and then no block can host this type. No ticker is chained.
     */
    public static final Reg.BeHandle<LetterSignBlockEntity> LETTER_SIGN = Cursed.REG.be("letter_sign",
            () -> new BlockEntityType<>(
                    LetterSignBlockEntity::new,
                    CursedBlocks.LETTER_SIGNS.stream().map(Reg.Handle::get).collect(Collectors.toUnmodifiableSet())));

    /**
     * Only the CONTROL_PANEL_CUSTOM block may host this type, which ticks on the server.
     */
    public static final Reg.BeHandle<ControlPanelBlockEntity> CONTROL_PANEL = Cursed.REG.be("control_panel",
            () -> new BlockEntityType<>(
                    ControlPanelBlockEntity::new,
                    Set.of(CursedBlocks.CONTROL_PANEL_CUSTOM.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * Only the unlit torch block is listed as valid; no ticker is chained.
     */
    public static final Reg.BeHandle<ControlTorchBlockEntity> CONTROL_TORCH = Cursed.REG.be("control_torch",
            () -> new BlockEntityType<>(
                    ControlTorchBlockEntity::new,
                    Set.of(CursedBlocks.CONTROL_TORCH_UNLIT.get())));

    /**
     * Single-block type with no ticker chained.
     */
    public static final Reg.BeHandle<SpinnyLightBlockEntity> SPINNY_LIGHT = Cursed.REG.be("spinny_light",
            () -> new BlockEntityType<>(
                    SpinnyLightBlockEntity::new,
                    Set.of(CursedBlocks.SPINNY_LIGHT.get())));

    /**
     * Like SPINNY_LIGHT above, registered without any ticker.
     */
    public static final Reg.BeHandle<BMPowerBoxBlockEntity> BM_POWER_BOX = Cursed.REG.be("bm_power_box",
            () -> new BlockEntityType<>(
                    BMPowerBoxBlockEntity::new,
                    Set.of(CursedBlocks.BM_POWER_BOX.get())));

    /**
     * Client ticker only: no ticksServerAt is chained, so this type gets no server ticker from
     * this file. SPK_CABLE, FLUID_DUCT_VALVE, PRIBRIS_SMOKE and ELEVATOR_BUFFER are the four
     * entries set up this way.
     */
    public static final Reg.BeHandle<SPKCableBlockEntity> SPK_CABLE = Cursed.REG.be("spk_cable",
            () -> new BlockEntityType<>(
                    SPKCableBlockEntity::new,
                    Set.of(CursedBlocks.SPK_CABLE.get())))
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Two blocks share one type, so both the plain duct and the solid shielded duct create an
     * FFDuctBlockEntity; no ticker is chained.
     */
    public static final Reg.BeHandle<FFDuctBlockEntity> FF_DUCT = Cursed.REG.be("ff_duct",
            () -> new BlockEntityType<>(
                    FFDuctBlockEntity::new,
                    Set.of(CursedBlocks.FF_DUCT.get(), CursedBlocks.FF_DUCT_SOLID_SHIELDED.get())));

    /**
     * FF_PUMP through AMAT_DUCT_CHARGER each tick on the server only, and each is bound to one
     * block.
     */
    public static final Reg.BeHandle<FFPumpBlockEntity> FF_PUMP = Cursed.REG.be("ff_pump",
            () -> new BlockEntityType<>(
                    FFPumpBlockEntity::new,
                    Set.of(CursedBlocks.FF_PUMP.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<FFConverterBlockEntity> FF_CONVERTER = Cursed.REG.be("ff_converter",
            () -> new BlockEntityType<>(
                    FFConverterBlockEntity::new,
                    Set.of(CursedBlocks.FF_CONVERTER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<FFFilterBlockEntity> FF_FILTER = Cursed.REG.be("ff_filter",
            () -> new BlockEntityType<>(
                    FFFilterBlockEntity::new,
                    Set.of(CursedBlocks.FF_FILTER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<AmatDuctBlockEntity> AMAT_DUCT = Cursed.REG.be("amat_duct",
            () -> new BlockEntityType<>(
                    AmatDuctBlockEntity::new,
                    Set.of(CursedBlocks.AMAT_DUCT.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<AmatChargerBlockEntity> AMAT_DUCT_CHARGER = Cursed.REG.be("amat_duct_charger",
            () -> new BlockEntityType<>(
                    AmatChargerBlockEntity::new,
                    Set.of(CursedBlocks.AMAT_DUCT_CHARGER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * The gauge ticks on both sides, unlike the valve below, which ticks only on the client.
     */
    public static final Reg.BeHandle<DuctGaugeBlockEntity> FLUID_DUCT_GAUGE = Cursed.REG.be("fluid_duct_gauge",
            () -> new BlockEntityType<>(
                    DuctGaugeBlockEntity::new,
                    Set.of(CursedBlocks.FLUID_DUCT_GAUGE_MDL.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * The plain and RS valve blocks share this type, so either one creates a DuctValveBlockEntity.
     */
    public static final Reg.BeHandle<DuctValveBlockEntity> FLUID_DUCT_VALVE = Cursed.REG.be("fluid_duct_valve",
            () -> new BlockEntityType<>(
                    DuctValveBlockEntity::new,
                    Set.of(CursedBlocks.FLUID_DUCT_VALVE_MDL.get(), CursedBlocks.FLUID_DUCT_VALVE_MDL_RS.get())))
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * SALT_SEPARATOR and the five MSR entries after it are server-only tickers, one block each.
     */
    public static final Reg.BeHandle<SaltSeparatorBlockEntity> SALT_SEPARATOR = Cursed.REG.be("salt_separator",
            () -> new BlockEntityType<>(
                    SaltSeparatorBlockEntity::new,
                    Set.of(CursedBlocks.SALT_SEPARATOR.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<MSRElementBlockEntity> MSR_ELEMENT = Cursed.REG.be("msr_element",
            () -> new BlockEntityType<>(
                    MSRElementBlockEntity::new,
                    Set.of(CursedBlocks.MSR_ELEMENT.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<MSRPlugBlockEntity> MSR_PLUG = Cursed.REG.be("msr_plug",
            () -> new BlockEntityType<>(
                    MSRPlugBlockEntity::new,
                    Set.of(CursedBlocks.MSR_PLUG.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<MSRControlBlockEntity> MSR_CONTROL = Cursed.REG.be("msr_control",
            () -> new BlockEntityType<>(
                    MSRControlBlockEntity::new,
                    Set.of(CursedBlocks.MSR_CONTROL.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<MSRArbitraryBlockEntity> MSR_ARBITRARY = Cursed.REG.be("msr_arbitrary",
            () -> new BlockEntityType<>(
                    MSRArbitraryBlockEntity::new,
                    Set.of(CursedBlocks.MSR_ARBITRARY.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<MSREjectorBlockEntity> MSR_EJECTOR = Cursed.REG.be("msr_ejector",
            () -> new BlockEntityType<>(
                    MSREjectorBlockEntity::new,
                    Set.of(CursedBlocks.MSR_EJECTOR.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * Both tickers are chained on one line here; method chaining makes this the same as the
     * two-line form used elsewhere.
     */
    public static final Reg.BeHandle<MixingVatBlockEntity> MIXINGVAT = Cursed.REG.be("mixingvat",
            () -> new BlockEntityType<>(
                    MixingVatBlockEntity::new,
                    Set.of(CursedBlocks.MIXINGVAT.get())))
    .ticksServerAt(BlockEntityTicks.SERVER).ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * The tank type has no ticker chained.
     */
    public static final Reg.BeHandle<FFTankBlockEntity> FF_TANK = Cursed.REG.be("ff_tank",
            () -> new BlockEntityType<>(
                    FFTankBlockEntity::new,
                    Set.of(CursedBlocks.FF_TANK.get())));

    /**
     * The four DFC entries from here to DFC_PULSER each tick on both server and client, with one
     * block per type.
     */
    public static final Reg.BeHandle<ReinforcedAbsorberBlockEntity> DFC_REINFORCED = Cursed.REG.be("dfc_reinforced",
            () -> new BlockEntityType<>(
                    ReinforcedAbsorberBlockEntity::new,
                    Set.of(CursedBlocks.DFC_REINFORCED.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    public static final Reg.BeHandle<CoreExchangerBlockEntity> DFC_EXCHANGER = Cursed.REG.be("dfc_exchanger",
            () -> new BlockEntityType<>(
                    CoreExchangerBlockEntity::new,
                    Set.of(CursedBlocks.DFC_EXCHANGER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    public static final Reg.BeHandle<CreativeEmitterBlockEntity> DFC_CEMITTER = Cursed.REG.be("dfc_cemitter",
            () -> new BlockEntityType<>(
                    CreativeEmitterBlockEntity::new,
                    Set.of(CursedBlocks.DFC_CEMITTER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    public static final Reg.BeHandle<CorePulserBlockEntity> DFC_PULSER = Cursed.REG.be("dfc_pulser",
            () -> new BlockEntityType<>(
                    CorePulserBlockEntity::new,
                    Set.of(CursedBlocks.DFC_PULSER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * SELLACITY_RACK and BROOF are single-block types with no ticker.
     */
    public static final Reg.BeHandle<RackBlockEntity> SELLACITY_RACK = Cursed.REG.be("sellacity_rack",
            () -> new BlockEntityType<>(
                    RackBlockEntity::new,
                    Set.of(CursedBlocks.SELLACITY_RACK.get())));

    public static final Reg.BeHandle<BroofBlockEntity> BROOF = Cursed.REG.be("broof",
            () -> new BlockEntityType<>(
                    BroofBlockEntity::new,
                    Set.of(CursedBlocks.BROOF.get())));

    /**
     * The type is bound only to LIGHT_UNLIT and ticks on the server.
     */
    public static final Reg.BeHandle<FluorescentLightBlockEntity> LIGHT_UNLIT = Cursed.REG.be("light_unlit",
            () -> new BlockEntityType<>(
                    FluorescentLightBlockEntity::new,
                    Set.of(CursedBlocks.LIGHT_UNLIT.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * One wreck type serves both the stone and the metal wreck blocks, with no ticker chained.
     */
    public static final Reg.BeHandle<PWRWreckBlockEntity> LWRWRECK = Cursed.REG.be("lwrwreck",
            () -> new BlockEntityType<>(
                    PWRWreckBlockEntity::new,
                    Set.of(CursedBlocks.LWRWRECK_STONE.get(), CursedBlocks.LWRWRECK_METAL.get())));

    /**
     * Single block, ticked on both sides.
     */
    public static final Reg.BeHandle<SolBlasterBlockEntity> SOL_BLASTER = Cursed.REG.be("sol_blaster",
            () -> new BlockEntityType<>(
                    SolBlasterBlockEntity::new,
                    Set.of(CursedBlocks.SOL_BLASTER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * APR_CORE ticks on both sides, while the port and outlet below tick only on the server.
     */
    public static final Reg.BeHandle<APRCoreBlockEntity> APR_CORE = Cursed.REG.be("apr_core",
            () -> new BlockEntityType<>(
                    APRCoreBlockEntity::new,
                    Set.of(CursedBlocks.APR_CORE.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Same call shape as the other entries, written with the supplier on the first line.
     */
    public static final Reg.BeHandle<APRFluidIOBlockEntity> APR_PORT = Cursed.REG.be("apr_port", ()->new BlockEntityType<>(
                    APRFluidIOBlockEntity::new,
                    Set.of(CursedBlocks.APR_PORT.get())))
            .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<APRPowerOutletBlockEntity> APR_OUTLET = Cursed.REG.be("apr_outlet", ()->new BlockEntityType<>(
                    APRPowerOutletBlockEntity::new,
                    Set.of(CursedBlocks.APR_OUTLET.get())))
            .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * The plain rod block and its MOD variant share one type, server ticker only.
     */
    public static final Reg.BeHandle<CursedRealerSimBlockEntity> RBMK_REALERSIM = Cursed.REG.be("rbmk_realersim",
            () -> new BlockEntityType<>(
                    CursedRealerSimBlockEntity::new,
                    Set.of(CursedBlocks.RBMK_ROD_REALERSIM.get(), CursedBlocks.RBMK_ROD_REALERSIM_MOD.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * The turbine entries build their block sets with the blocks helper. With a single handle the
     * result is a one-element mutable HashSet, not an immutable Set.of.
     */
    public static final Reg.BeHandle<TurbineCoreBlockEntity> MODULAR_TURBINE_CORE = Cursed.REG.be("modular_turbine_core",
            () -> new BlockEntityType<>(
                    TurbineCoreBlockEntity::new,
                    CursedBlockEntities.blocks(CursedBlocks.MODULAR_TURBINE_CORE)))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Twenty-six handles map to one component type: the shaft; four blade families (plain, GLASS,
     * SMOOTH and GLASS_SMOOTH) at five sizes each; four separators; and one 3X3 generator. A
     * handle listed twice would be kept once by the helper instead of throwing as Set.of would.
     */
    public static final Reg.BeHandle<TurbineComponentBlockEntity> MODULAR_TURBINE_COMPONENT = Cursed.REG.be("modular_turbine_component",
            () -> new BlockEntityType<>(
                    TurbineComponentBlockEntity::new,
                    CursedBlockEntities.blocks(
                            CursedBlocks.MODULAR_TURBINE_SHAFT,
                            CursedBlocks.MODULAR_TURBINE_2X2_BLADES,
                            CursedBlocks.MODULAR_TURBINE_3X3_BLADES,
                            CursedBlocks.MODULAR_TURBINE_5X5_BLADES,
                            CursedBlocks.MODULAR_TURBINE_7X7_BLADES,
                            CursedBlocks.MODULAR_TURBINE_9X9_BLADES,
                            CursedBlocks.MODULAR_TURBINE_2X2_BLADES_GLASS,
                            CursedBlocks.MODULAR_TURBINE_3X3_BLADES_GLASS,
                            CursedBlocks.MODULAR_TURBINE_5X5_BLADES_GLASS,
                            CursedBlocks.MODULAR_TURBINE_7X7_BLADES_GLASS,
                            CursedBlocks.MODULAR_TURBINE_9X9_BLADES_GLASS,
                            CursedBlocks.MODULAR_TURBINE_2X2_BLADES_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_3X3_BLADES_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_5X5_BLADES_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_7X7_BLADES_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_9X9_BLADES_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_2X2_BLADES_GLASS_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_3X3_BLADES_GLASS_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_5X5_BLADES_GLASS_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_7X7_BLADES_GLASS_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_9X9_BLADES_GLASS_SMOOTH,
                            CursedBlocks.MODULAR_TURBINE_3X3_SEPARATOR,
                            CursedBlocks.MODULAR_TURBINE_5X5_SEPARATOR,
                            CursedBlocks.MODULAR_TURBINE_7X7_SEPARATOR,
                            CursedBlocks.MODULAR_TURBINE_9X9_SEPARATOR,
                            CursedBlocks.MODULAR_TURBINE_3X3_GENERATOR)))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Twelve port blocks share one fluid port type that ticks on both sides: TOP, SIDE and INLINE,
     * each at the 3X3, 5X5, 7X7 and 9X9 sizes.
     */
    public static final Reg.BeHandle<TurbineFluidPortBlockEntity> MODULAR_TURBINE_FLUID_PORT = Cursed.REG.be("modular_turbine_fluid_port",
            () -> new BlockEntityType<>(
                    TurbineFluidPortBlockEntity::new,
                    CursedBlockEntities.blocks(
                            CursedBlocks.MODULAR_TURBINE_3X3_PORT_TOP,
                            CursedBlocks.MODULAR_TURBINE_5X5_PORT_TOP,
                            CursedBlocks.MODULAR_TURBINE_7X7_PORT_TOP,
                            CursedBlocks.MODULAR_TURBINE_9X9_PORT_TOP,
                            CursedBlocks.MODULAR_TURBINE_3X3_PORT_SIDE,
                            CursedBlocks.MODULAR_TURBINE_5X5_PORT_SIDE,
                            CursedBlocks.MODULAR_TURBINE_7X7_PORT_SIDE,
                            CursedBlocks.MODULAR_TURBINE_9X9_PORT_SIDE,
                            CursedBlocks.MODULAR_TURBINE_3X3_PORT_INLINE,
                            CursedBlocks.MODULAR_TURBINE_5X5_PORT_INLINE,
                            CursedBlocks.MODULAR_TURBINE_7X7_PORT_INLINE,
                            CursedBlocks.MODULAR_TURBINE_9X9_PORT_INLINE)))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Five flywheel sizes, from 2X2 to 9X9, share one type.
     */
    public static final Reg.BeHandle<TurbineFlywheelBlockEntity> MODULAR_TURBINE_FLYWHEEL = Cursed.REG.be("modular_turbine_flywheel",
            () -> new BlockEntityType<>(
                    TurbineFlywheelBlockEntity::new,
                    CursedBlockEntities.blocks(
                            CursedBlocks.MODULAR_TURBINE_2X2_FLYWHEEL,
                            CursedBlocks.MODULAR_TURBINE_3X3_FLYWHEEL,
                            CursedBlocks.MODULAR_TURBINE_5X5_FLYWHEEL,
                            CursedBlocks.MODULAR_TURBINE_7X7_FLYWHEEL,
                            CursedBlocks.MODULAR_TURBINE_9X9_FLYWHEEL)))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Uses Set.of with a single block, unlike the helper-built turbine sets above, and ticks only
     * on the server.
     */
    public static final Reg.BeHandle<TurbinePowerPortBlockEntity> MODULAR_TURBINE_PORT = Cursed.REG.be("modular_turbine_port",
            () -> new BlockEntityType<>(
                    TurbinePowerPortBlockEntity::new,
                    Set.of(CursedBlocks.MODULAR_TURBINE_PORT.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * HEATER_RT, HP_BOILER, COOLANT_HEATEX and MACHINE_DIFURNACE_RTG are each bound to one block.
     * The boiler and heat exchanger tick on both sides; the heater and furnace tick only on the
     * server.
     */
    public static final Reg.BeHandle<RTGHeaterBlockEntity> HEATER_RT = Cursed.REG.be("heater_rt",
            () -> new BlockEntityType<>(
                    RTGHeaterBlockEntity::new,
                    Set.of(CursedBlocks.HEATER_RT.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<HPBoilerBlockEntity> HP_BOILER = Cursed.REG.be("hp_boiler",
            () -> new BlockEntityType<>(
                    HPBoilerBlockEntity::new,
                    Set.of(CursedBlocks.HP_BOILER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    public static final Reg.BeHandle<CoolantHeatexBlockEntity> COOLANT_HEATEX = Cursed.REG.be("coolant_heatex",
            () -> new BlockEntityType<>(
                    CoolantHeatexBlockEntity::new,
                    Set.of(CursedBlocks.COOLANT_HEATEX.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    public static final Reg.BeHandle<RTGBlastFurnaceBlockEntity> MACHINE_DIFURNACE_RTG = Cursed.REG.be("machine_difurnace_rtg",
            () -> new BlockEntityType<>(
                    RTGBlastFurnaceBlockEntity::new,
                    Set.of(CursedBlocks.MACHINE_DIFURNACE_RTG.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * The port type ticks only on the server.
     */
    public static final Reg.BeHandle<PWRPortBlockEntity> LWR_PORT = Cursed.REG.be("lwr_port",
            () -> new BlockEntityType<>(
                    PWRPortBlockEntity::new,
                    Set.of(CursedBlocks.LWR_PORT.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * The factory is a lambda because PWRFuelBlockEntity takes the type as its first argument. The
     * field is named through CursedBlockEntities because Java rejects a simple-name use of a field
     * inside its own initialiser. Inside the lambda, the field is read only when the factory runs,
     * not while the field is being assigned. Three blocks share this type: LWR_ELEMENT,
     * REACTOR_ELEMENT and REACTOR_ELEMENT_BLANK.
     */
    public static final Reg.BeHandle<PWRFuelBlockEntity> LWR_ELEMENT = Cursed.REG.be("lwr_element",
            () -> new BlockEntityType<>(
                    (pos, state) -> new PWRFuelBlockEntity(CursedBlockEntities.LWR_ELEMENT.get(), pos, state),
                    Set.of(CursedBlocks.LWR_ELEMENT.get(), CursedBlocks.REACTOR_ELEMENT.get(), CursedBlocks.REACTOR_ELEMENT_BLANK.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Uses the same qualified self-reference in its factory as LWR_ELEMENT, here for the
     * LWR_CONTROL and REACTOR_CONTROL blocks.
     */
    public static final Reg.BeHandle<PWRControlBlockEntity> LWR_CONTROL = Cursed.REG.be("lwr_control",
            () -> new BlockEntityType<>(
                    (pos, state) -> new PWRControlBlockEntity(CursedBlockEntities.LWR_CONTROL.get(), pos, state),
                    Set.of(CursedBlocks.LWR_CONTROL.get(), CursedBlocks.REACTOR_CONTROL.get())))
    .ticksServerAt(BlockEntityTicks.SERVER)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * The lwr_signal id is backed by PWRComputerBlockEntity and ticks only on the server.
     */
    public static final Reg.BeHandle<PWRComputerBlockEntity> LWR_SIGNAL = Cursed.REG.be("lwr_signal",
            () -> new BlockEntityType<>(
                    PWRComputerBlockEntity::new,
                    Set.of(CursedBlocks.LWR_SIGNAL.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * The inlet and outlet OCCS blocks share one server-ticked type.
     */
    public static final Reg.BeHandle<PWROccsBlockEntity> LWR_OCCS = Cursed.REG.be("lwr_occs",
            () -> new BlockEntityType<>(
                    PWROccsBlockEntity::new,
                    Set.of(CursedBlocks.LWR_OCCS_IN.get(), CursedBlocks.LWR_OCCS_OUT.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * Three blocks share the terminal type: LWR_TERMINAL and both reactor hatch variants.
     */
    public static final Reg.BeHandle<PWRTerminalBlockEntity> LWR_TERMINAL = Cursed.REG.be("lwr_terminal",
            () -> new BlockEntityType<>(
                    PWRTerminalBlockEntity::new,
                    Set.of(CursedBlocks.LWR_TERMINAL.get(), CursedBlocks.REACTOR_HATCH.get(), CursedBlocks.REACTOR_HATCH_ALT.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * Client ticker only, bound to the single smoke block.
     */
    public static final Reg.BeHandle<RBMKSmokeBlockEntity> PRIBRIS_SMOKE = Cursed.REG.be("pribris_smoke",
            () -> new BlockEntityType<>(
                    RBMKSmokeBlockEntity::new,
                    Set.of(CursedBlocks.PRIBRIS_SMOKE.get())))
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * Server-only ticker for the AMS base block.
     */
    public static final Reg.BeHandle<AMSBaseBlockEntity> AMS_BASE = Cursed.REG.be("ams_base",
            () -> new BlockEntityType<>(
                    AMSBaseBlockEntity::new,
                    Set.of(CursedBlocks.AMS_BASE.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * Uses the same AMSDriverBlockEntity class as AMS_LIMITER but is registered as a separate
     * type. The constructor flag is true here and false there; apart from the id and the block,
     * that flag is the only difference between the two entries.
     */
    public static final Reg.BeHandle<AMSDriverBlockEntity> AMS_EMITTER = Cursed.REG.be("ams_emitter",
            () -> new BlockEntityType<>(
                    (pos, state) -> new AMSDriverBlockEntity(true, pos, state),
                    Set.of(CursedBlocks.AMS_EMITTER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * The flag is false here; otherwise this entry matches AMS_EMITTER.
     */
    public static final Reg.BeHandle<AMSDriverBlockEntity> AMS_LIMITER = Cursed.REG.be("ams_limiter",
            () -> new BlockEntityType<>(
                    (pos, state) -> new AMSDriverBlockEntity(false, pos, state),
                    Set.of(CursedBlocks.AMS_LIMITER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * Server-only ticker bound to one block.
     */
    public static final Reg.BeHandle<SlopBlockEntity> SLOP_REACTOR = Cursed.REG.be("slop_reactor",
            () -> new BlockEntityType<>(
                    SlopBlockEntity::new,
                    Set.of(CursedBlocks.SLOP_REACTOR.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * The pulley ticks on the server, while the buffer below ticks only on the client.
     */
    public static final Reg.BeHandle<ElevatorPulleyBlockEntity> ELEVATOR_PULLEY = Cursed.REG.be("elevator_pulley",
            () -> new BlockEntityType<>(
                    ElevatorPulleyBlockEntity::new,
                    Set.of(CursedBlocks.ELEVATOR_PULLEY.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    public static final Reg.BeHandle<ElevatorBufferBlockEntity> ELEVATOR_BUFFER = Cursed.REG.be("elevator_buffer",
            () -> new BlockEntityType<>(
                    ElevatorBufferBlockEntity::new,
                    Set.of(CursedBlocks.ELEVATOR_BUFFER.get())))
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * The S6FLOOR and SKYLIFTFLOOR blocks share this server-ticked type.
     */
    public static final Reg.BeHandle<ElevatorFloorBlockEntity> ELEVATOR_FLOOR = Cursed.REG.be("elevator_floor",
            () -> new BlockEntityType<>(
                    ElevatorFloorBlockEntity::new,
                    Set.of(CursedBlocks.ELEVATOR_S6FLOOR.get(), CursedBlocks.ELEVATOR_SKYLIFTFLOOR.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * Server-only ticker bound to one block.
     */
    public static final Reg.BeHandle<RegexFilterBlockEntity> REGEX_FILTER = Cursed.REG.be("regex_filter",
            () -> new BlockEntityType<>(
                    RegexFilterBlockEntity::new,
                    Set.of(CursedBlocks.REGEX_FILTER.get())))
    .ticksServerAt(BlockEntityTicks.SERVER);

    /**
     * REACTOR_DOOR and DOOR are the only entries that use SERVER_WITH_SOUND instead of SERVER for
     * their server ticker; both also tick on the client.
     */
    public static final Reg.BeHandle<ReactorDoorBlockEntity> REACTOR_DOOR = Cursed.REG.be("reactor_door",
            () -> new BlockEntityType<>(
                    ReactorDoorBlockEntity::new,
                    Set.of(CursedBlocks.REACTOR_DOOR.get())))
    .ticksServerAt(BlockEntityTicks.SERVER_WITH_SOUND)
    .ticksClientAt(BlockEntityTicks.CLIENT);

    /**
     * The small and large crimson doors share one CursedDoorBlockEntity type.
     */
    public static final Reg.BeHandle<CursedDoorBlockEntity> DOOR = Cursed.REG.be("door",
            () -> new BlockEntityType<>(
                    CursedDoorBlockEntity::new,
                    Set.of(CursedBlocks.CRIMSON_DOOR_SMALL.get(), CursedBlocks.CRIMSON_DOOR_LARGE.get())))
    .ticksServerAt(BlockEntityTicks.SERVER_WITH_SOUND)
    .ticksClientAt(BlockEntityTicks.CLIENT);

}
