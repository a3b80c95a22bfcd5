// Stand-in for the host mod (com.hbm): com.hbm.blocks.ModBlockEntities, written from the addon's callers.
package com.hbm.blocks;

import java.util.LinkedHashSet;
import java.util.Set;

import com.hbm.blockentity.BlockEntityTicks;
import com.hbm.blockentity.bomb.LandmineBlockEntity;
import com.hbm.blockentity.door.BlastDoorBlockEntity;
import com.hbm.blockentity.machine.ReactorZirnoxBlockEntity;
import com.hbm.blockentity.machine.SirenBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.blockentity.machine.reactor.ResearchReactorBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcInjectorBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKBoilerBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKConsoleBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKControlAutoBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKCoolerBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKCraneConsoleBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKHeaterBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKIrradiationColumnBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKManualControlBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKRodBlockEntity;
import com.hbm.blockentity.machine.rbmk.RBMKRodReaSimBlockEntity;
import com.hbm.blockentity.machine.storage.CrateBlockEntity;
import com.hbm.blockentity.machine.storage.CrateTungstenBlockEntity;
import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.blockentity.machine.storage.FluidBarrelBlockEntity;
import com.hbm.blockentity.machine.storage.FluidTankBlockEntity;
import com.hbm.blockentity.ordnance.launch.LaunchPlatformBlockEntity;
import com.hbm.blockentity.processing.ArcWelderBlockEntity;
import com.hbm.blockentity.processing.ChemicalPlantBlockEntity;
import com.hbm.blockentity.processing.SolderingBenchBlockEntity;
import com.hbm.blocks.machine.storage.FluidBarrelBlock;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The host's block entity types the addon names. Each ticks on the server through
 * {@link BlockEntityTicks#SERVER}; its valid blocks are the ModBlocks entries that hold it (none for the
 * types whose blocks the addon never names).
 */
public final class ModBlockEntities {
    private static final Reg.Namespace HBM = Reg.in("hbm", ModBlockEntities.class);

    private ModBlockEntities() {
    }

    public static final Reg.BeHandle<DfcChamberBlockEntity> CORE_CORE = type("dfc_core", DfcChamberBlockEntity::new, ModBlocks.DFC_CORE);
    public static final Reg.BeHandle<DfcEmitterBlockEntity> CORE_EMITTER = type("dfc_emitter", DfcEmitterBlockEntity::new, ModBlocks.DFC_EMITTER);
    public static final Reg.BeHandle<DfcReceiverBlockEntity> CORE_RECEIVER = type("dfc_receiver", DfcReceiverBlockEntity::new, ModBlocks.DFC_RECEIVER);
    public static final Reg.BeHandle<DfcInjectorBlockEntity> CORE_INJECTOR = type("dfc_injector", DfcInjectorBlockEntity::new, ModBlocks.DFC_INJECTOR);
    public static final Reg.BeHandle<DfcStabilizerBlockEntity> CORE_STABILIZER = type("dfc_stabilizer", DfcStabilizerBlockEntity::new, ModBlocks.DFC_STABILIZER);

    public static final Reg.BeHandle<CrateBlockEntity> CRATE_IRON = type("crate_iron", (pos, state) -> new CrateBlockEntity(CrateType.IRON, pos, state), ModBlocks.CRATE_IRON);
    public static final Reg.BeHandle<CrateBlockEntity> CRATE_STEEL = type("crate_steel", (pos, state) -> new CrateBlockEntity(CrateType.STEEL, pos, state), ModBlocks.CRATE_STEEL);
    public static final Reg.BeHandle<CrateBlockEntity> CRATE_DESH = type("crate_desh", (pos, state) -> new CrateBlockEntity(CrateType.DESH, pos, state), ModBlocks.CRATE_DESH);
    public static final Reg.BeHandle<CrateBlockEntity> CRATE_HOT = type("crate_hot", (pos, state) -> new CrateBlockEntity(CrateType.HOT, pos, state), ModBlocks.CRATE_HOT);
    public static final Reg.BeHandle<CrateBlockEntity> SAFE = type("safe", (pos, state) -> new CrateBlockEntity(CrateType.SAFE, pos, state), ModBlocks.SAFE);
    public static final Reg.BeHandle<CrateTungstenBlockEntity> CRATE_TUNGSTEN = type("crate_tungsten", CrateTungstenBlockEntity::new, ModBlocks.CRATE_TUNGSTEN);
    public static final Reg.BeHandle<FluidBarrelBlockEntity> BARREL = type("barrel", (pos, state) -> new FluidBarrelBlockEntity(pos, state,
            state.getBlock() instanceof FluidBarrelBlock.Functional barrel ? barrel.capacity : 16_000), ModBlocks.BARREL_STEEL);
    public static final Reg.BeHandle<FluidTankBlockEntity> FLUID_TANK = type("fluid_tank", FluidTankBlockEntity::new, ModBlocks.MACHINE_FLUIDTANK);

    public static final Reg.BeHandle<LandmineBlockEntity> LANDMINE = type("landmine", LandmineBlockEntity::new,
            ModBlocks.MINE_AP, ModBlocks.MINE_HE, ModBlocks.MINE_SHRAP, ModBlocks.MINE_NAVAL);
    public static final Reg.BeHandle<BlastDoorBlockEntity> BLAST_DOOR = type("blast_door", BlastDoorBlockEntity::new);
    public static final Reg.BeHandle<ReactorZirnoxBlockEntity> ZIRNOX = type("zirnox", ReactorZirnoxBlockEntity::new, ModBlocks.REACTOR_ZIRNOX);
    public static final Reg.BeHandle<ResearchReactorBlockEntity> REACTOR_RESEARCH = type("reactor_research", ResearchReactorBlockEntity::new, ModBlocks.REACTOR_RESEARCH);
    public static final Reg.BeHandle<ArcWelderBlockEntity> ARC_WELDER = type("arc_welder", ArcWelderBlockEntity::new, ModBlocks.MACHINE_ARC_WELDER);
    public static final Reg.BeHandle<ChemicalPlantBlockEntity> CHEMICAL_PLANT = type("chemical_plant", ChemicalPlantBlockEntity::new, ModBlocks.MACHINE_CHEMICAL_PLANT);
    public static final Reg.BeHandle<SolderingBenchBlockEntity> SOLDERING_STATION = type("soldering_station", SolderingBenchBlockEntity::new);
    public static final Reg.BeHandle<SirenBlockEntity> SIREN = type("siren", (pos, state) -> new SirenBlockEntity(ModBlockEntities.SIREN.get(), pos, state), ModBlocks.MACHINE_SIREN);

    public static final Reg.BeHandle<RBMKRodBlockEntity> RBMK_ROD = type("rbmk_rod", RBMKRodBlockEntity::new);
    public static final Reg.BeHandle<RBMKRodReaSimBlockEntity> RBMK_ROD_REASIM = type("rbmk_rod_reasim", RBMKRodReaSimBlockEntity::new, ModBlocks.RBMK_ROD_REASIM);
    public static final Reg.BeHandle<RBMKManualControlBlockEntity> RBMK_CONTROL = type("rbmk_control", RBMKManualControlBlockEntity::new);
    public static final Reg.BeHandle<RBMKControlAutoBlockEntity> RBMK_CONTROL_AUTO = type("rbmk_control_auto", RBMKControlAutoBlockEntity::new, ModBlocks.RBMK_CONTROL_AUTO);
    public static final Reg.BeHandle<RBMKBoilerBlockEntity> RBMK_BOILER = type("rbmk_boiler", RBMKBoilerBlockEntity::new);
    public static final Reg.BeHandle<RBMKHeaterBlockEntity> RBMK_HEATER = type("rbmk_heater", RBMKHeaterBlockEntity::new);
    public static final Reg.BeHandle<RBMKCoolerBlockEntity> RBMK_COOLER = type("rbmk_cooler", RBMKCoolerBlockEntity::new);
    public static final Reg.BeHandle<RBMKIrradiationColumnBlockEntity> RBMK_OUTGASSER = type("rbmk_outgasser", RBMKIrradiationColumnBlockEntity::new);
    public static final Reg.BeHandle<RBMKConsoleBlockEntity> RBMK_CONSOLE = type("rbmk_console", RBMKConsoleBlockEntity::new, ModBlocks.RBMK_CONSOLE);
    public static final Reg.BeHandle<LaunchPlatformBlockEntity> LAUNCH_PAD = type("launch_pad", (pos, state) -> new LaunchPlatformBlockEntity(ModBlockEntities.LAUNCH_PAD.get(), pos, state), ModBlocks.LAUNCH_PAD);
    public static final Reg.BeHandle<RBMKCraneConsoleBlockEntity> RBMK_CRANE_CONSOLE = type("rbmk_crane_console", RBMKCraneConsoleBlockEntity::new);

    @SafeVarargs
    private static <T extends BlockEntity> Reg.BeHandle<T> type(String id, BlockEntityType.BlockEntitySupplier<T> factory,
                                                                RegistryHandle<? extends Block>... blocks) {
        return HBM.be(id, () -> {
            Set<Block> valid = new LinkedHashSet<>();
            for (RegistryHandle<? extends Block> block : blocks) valid.add(block.get());
            return new BlockEntityType<T>(factory, valid);
        }).ticksServerAt(BlockEntityTicks.SERVER);
    }
}
