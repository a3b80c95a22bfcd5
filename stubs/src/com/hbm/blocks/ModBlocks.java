// Stand-in for the host mod (com.hbm): com.hbm.blocks.ModBlocks, written from the addon's callers.
package com.hbm.blocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.hbm.blockentity.machine.storage.CrateType;
import com.hbm.blocks.bomb.APLandmineBlock;
import com.hbm.blocks.bomb.AshDigammaBlock;
import com.hbm.blocks.bomb.BalefireBlock;
import com.hbm.blocks.bomb.DigammaFlameBlock;
import com.hbm.blocks.bomb.HELandmineBlock;
import com.hbm.blocks.bomb.NavalLandmineBlock;
import com.hbm.blocks.bomb.ShrapnelLandmineBlock;
import com.hbm.blocks.fluid.FiniteCoriumBlock;
import com.hbm.blocks.gas.DenseRadonGasBlock;
import com.hbm.blocks.gas.MeltdownGasBlock;
import com.hbm.blocks.gas.RadonGasBlock;
import com.hbm.blocks.gas.TombRadonGasBlock;
import com.hbm.blocks.generic.BobbleBlock;
import com.hbm.blocks.generic.FalloutBlock;
import com.hbm.blocks.generic.FrozenEarthBlock;
import com.hbm.blocks.generic.SellafieldBlock;
import com.hbm.blocks.generic.SellafieldSlakedBlock;
import com.hbm.blocks.generic.WasteEarthBlock;
import com.hbm.blocks.machine.ArcWelderBlock;
import com.hbm.blocks.machine.ChemicalPlantBlock;
import com.hbm.blocks.machine.CoreComponentBlock;
import com.hbm.blocks.machine.CoreCoreBlock;
import com.hbm.blocks.machine.DestroyedZirnoxBlock;
import com.hbm.blocks.machine.SirenBlock;
import com.hbm.blocks.machine.rbmk.RBMKRodReaSimBlock;
import com.hbm.blocks.machine.storage.CrateBlock;
import com.hbm.blocks.machine.storage.FluidBarrelBlock;
import com.hbm.blocks.multiblock.CellBuckets;
import com.hbm.blocks.multiblock.MultiblockCellBlock;
import com.hbm.blocks.multiblock.MultiblockCoreBlock;
import com.hbm.blocks.multiblock.MultiblockGeometryCellBlock;
import com.hbm.capability.CapabilityBlock;
import com.hbm.capability.MachineCaps;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

import org.jspecify.annotations.Nullable;

/** The host's blocks (namespace hbm) the addon names, and the registration of multiblock cell blocks. */
public final class ModBlocks {
    private static final Reg.Namespace HBM = Reg.in("hbm", ModBlocks.class);
    private static final List<RegistryHandle<? extends Block>> ALL = new ArrayList<>();
    private static final Map<String, RegistryHandle<? extends MultiblockCellBlock>> CELLS = new HashMap<>();

    private ModBlocks() {
    }

    // terrain and contamination
    public static final Reg.Handle<WasteEarthBlock> WASTE_EARTH = add("waste_earth", WasteEarthBlock::new, solid(0.6F, 1F, MapColor.GRASS));
    public static final Reg.Handle<WasteEarthBlock> WASTE_MYCELIUM = add("waste_mycelium", WasteEarthBlock::new, solid(0.6F, 1F, MapColor.GRASS));
    public static final Reg.Handle<Block> WASTE_TRINITITE = add("waste_trinitite", Block::new, solid(0.5F, 2.5F, MapColor.SAND));
    public static final Reg.Handle<Block> WASTE_TRINITITE_RED = add("waste_trinitite_red", Block::new, solid(0.5F, 2.5F, MapColor.TERRACOTTA_ORANGE));
    public static final Reg.Handle<Block> WASTE_LOG = add("waste_log", Block::new, solid(5F, 2.5F, MapColor.DEEPSLATE));
    public static final Reg.Handle<Block> WASTE_PLANKS = add("waste_planks", Block::new, solid(0.5F, 2.5F, MapColor.DEEPSLATE));
    public static final Reg.Handle<FrozenEarthBlock> FROZEN_GRASS = add("frozen_grass", FrozenEarthBlock::new, solid(0.5F, 2.5F, MapColor.ICE));
    public static final Reg.Handle<FrozenEarthBlock> FROZEN_DIRT = add("frozen_dirt", FrozenEarthBlock::new, solid(0.5F, 2.5F, MapColor.ICE));
    public static final Reg.Handle<Block> FROZEN_LOG = add("frozen_log", Block::new, solid(0.5F, 2.5F, MapColor.ICE));
    public static final Reg.Handle<Block> FROZEN_PLANKS = add("frozen_planks", Block::new, solid(0.5F, 2.5F, MapColor.ICE));
    public static final Reg.Handle<Block> DIRT_DEAD = add("dirt_dead", Block::new, solid(0.5F, 2.5F, MapColor.DIRT));
    public static final Reg.Handle<Block> DIRT_OILY = add("dirt_oily", Block::new, solid(0.5F, 2.5F, MapColor.DIRT));
    public static final Reg.Handle<Block> PLANT_DEAD = add("plant_dead", Block::new, plant());
    public static final Reg.Handle<Block> PLANT_DEAD_GRASS = add("plant_dead_grass", Block::new, plant());
    public static final Reg.Handle<Block> PLANT_DEAD_FLOWER = add("plant_dead_flower", Block::new, plant());
    public static final Reg.Handle<Block> PLANT_DEAD_BIGFLOWER = add("plant_dead_bigflower", Block::new, plant());
    public static final Reg.Handle<Block> PLANT_DEAD_FERN = add("plant_dead_fern", Block::new, plant());
    public static final Reg.Handle<Block> PINK_LOG = add("pink_log", Block::new, solid(0.5F, 2.5F, MapColor.WOOD));
    public static final Reg.Handle<FalloutBlock> FALLOUT = add("fallout", FalloutBlock::new, () -> BlockBehaviour.Properties.of().strength(0.1F).noOcclusion().replaceable().mapColor(MapColor.COLOR_GRAY));
    public static final Reg.Handle<Block> TOXIC_BLOCK = add("toxic_block", Block::new, () -> BlockBehaviour.Properties.of().noCollision().noOcclusion().liquid().mapColor(MapColor.GRASS));
    public static final Reg.Handle<Block> TAINT = add("taint", Block::new, solid(15F, 10F, MapColor.WOOL));
    public static final Reg.Handle<Block> STONE_GNEISS = add("stone_gneiss", Block::new, solid(1.5F, 10F, MapColor.STONE));
    public static final Reg.Handle<Block> TEKTITE = add("tektite", Block::new, solid(0.5F, 2.5F, MapColor.SAND));
    public static final Reg.Handle<Block> ORE_TEKTITE_OSMIRIDIUM = add("ore_tektite_osmiridium", Block::new, solid(0.5F, 2.5F, MapColor.SAND));
    public static final Reg.Handle<SellafieldBlock> SELLAFIELD = add("sellafield", SellafieldBlock::new, solid(5F, 6F, MapColor.GRASS));
    public static final Reg.Handle<SellafieldSlakedBlock> SELLAFIELD_SLAKED = add("sellafield_slaked", SellafieldSlakedBlock::new, solid(5F, 6F, MapColor.COLOR_GRAY));
    public static final Reg.Handle<SellafieldSlakedBlock> SELLAFIELD_BEDROCK = add("sellafield_bedrock", SellafieldSlakedBlock::new, () -> BlockBehaviour.Properties.of().strength(-1F, 3_600_000F).mapColor(MapColor.STONE));

    // ores
    public static final Reg.Handle<Block> ORE_URANIUM = add("ore_uranium", Block::new, ore());
    public static final Reg.Handle<Block> ORE_URANIUM_SCORCHED = add("ore_uranium_scorched", Block::new, ore());
    public static final Reg.Handle<Block> ORE_SCHRABIDIUM = add("ore_schrabidium", Block::new, ore());
    public static final Reg.Handle<Block> ORE_NETHER_URANIUM = add("ore_nether_uranium", Block::new, ore());
    public static final Reg.Handle<Block> ORE_NETHER_URANIUM_SCORCHED = add("ore_nether_uranium_scorched", Block::new, ore());
    public static final Reg.Handle<Block> ORE_NETHER_SCHRABIDIUM = add("ore_nether_schrabidium", Block::new, ore());
    public static final Reg.Handle<Block> ORE_GNEISS_URANIUM = add("ore_gneiss_uranium", Block::new, ore());
    public static final Reg.Handle<Block> ORE_GNEISS_URANIUM_SCORCHED = add("ore_gneiss_uranium_scorched", Block::new, ore());
    public static final Reg.Handle<Block> ORE_GNEISS_SCHRABIDIUM = add("ore_gneiss_schrabidium", Block::new, ore());

    // resource and building blocks
    public static final Reg.Handle<Block> BLOCK_CORIUM = add("block_corium", Block::new, solid(100F, 6000F, MapColor.DEEPSLATE));
    public static final Reg.Handle<Block> BLOCK_CORIUM_COBBLE = add("block_corium_cobble", Block::new, solid(100F, 6000F, MapColor.DEEPSLATE));
    public static final Reg.Handle<Block> BLOCK_SCHRABIDIUM_CLUSTER = add("block_schrabidium_cluster", Block::new, solid(25F, 600F, MapColor.COLOR_CYAN));
    public static final Reg.Handle<Block> BLOCK_EUPHEMIUM_CLUSTER = add("block_euphemium_cluster", Block::new, solid(25F, 600F, MapColor.WOOD));
    public static final Reg.Handle<Block> BLOCK_ELECTRICAL_SCRAP = add("block_electrical_scrap", Block::new, solid(2.5F, 5F, MapColor.METAL));
    public static final Reg.Handle<Block> DIGAMMA_MATTER = add("digamma_matter", Block::new, () -> BlockBehaviour.Properties.of().strength(-1F, 3_600_000F).noOcclusion().mapColor(MapColor.DEEPSLATE));
    public static final Reg.Handle<Block> ASPHALT = add("asphalt", Block::new, solid(15F, 120F, MapColor.DEEPSLATE));
    public static final Reg.Handle<Block> CONCRETE_SMOOTH = add("concrete_smooth", Block::new, solid(15F, 140F, MapColor.STONE));
    public static final Reg.Handle<Block> CONCRETE_EXT_MACHINE = add("concrete_colored_ext_machine", Block::new, solid(15F, 140F, MapColor.STONE));
    public static final Reg.Handle<Block> CMB_BRICK_REINFORCED = add("cmb_brick_reinforced", Block::new, solid(25F, 6000F, MapColor.STONE));
    public static final Reg.Handle<Block> TILE_LAB = add("tile_lab", Block::new, solid(1F, 20F, MapColor.SNOW));
    public static final Reg.Handle<Block> TILE_LAB_CRACKED = add("tile_lab_cracked", Block::new, solid(1F, 20F, MapColor.SNOW));
    public static final Reg.Handle<Block> TILE_LAB_BROKEN = add("tile_lab_broken", Block::new, solid(1F, 20F, MapColor.SNOW));
    public static final Reg.Handle<Block> DECO_RBMK = add("deco_rbmk", Block::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<Block> DECO_RBMK_SMOOTH = add("deco_rbmk_smooth", Block::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<Block> YELLOW_BARREL = add("yellow_barrel", Block::new, solid(0.5F, 2.5F, MapColor.SAND));
    public static final Reg.Handle<BobbleBlock> BOBBLEHEAD = add("bobblehead", BobbleBlock::new, () -> BlockBehaviour.Properties.of().strength(0.5F).noOcclusion());
    public static final Reg.Handle<Block> BRICK_CONCRETE = add("brick_concrete", Block::new, solid(15F, 160F, MapColor.STONE));
    public static final Reg.Handle<Block> PLUSHIE_DERG = add("plushie_derg", Block::new, () -> BlockBehaviour.Properties.of().strength(0.5F).noOcclusion());
    public static final Reg.Handle<Block> TRAPDOOR_STEEL = add("trapdoor_steel", Block::new, solid(5F, 10F, MapColor.METAL));

    // fire, gases and fluids
    public static final Reg.Handle<BalefireBlock> BALEFIRE = add("balefire", BalefireBlock::new, gas(MapColor.FIRE));
    public static final Reg.Handle<DigammaFlameBlock> FIRE_DIGAMMA = add("fire_digamma", DigammaFlameBlock::new, gas(MapColor.FIRE));
    public static final Reg.Handle<AshDigammaBlock> ASH_DIGAMMA = add("ash_digamma", AshDigammaBlock::new, solid(0.5F, 150F, MapColor.DEEPSLATE));
    public static final Reg.Handle<RadonGasBlock> GAS_RADON = add("gas_radon", RadonGasBlock::new, gas(MapColor.NONE));
    public static final Reg.Handle<DenseRadonGasBlock> GAS_RADON_DENSE = add("gas_radon_dense", DenseRadonGasBlock::new, gas(MapColor.NONE));
    public static final Reg.Handle<TombRadonGasBlock> GAS_RADON_TOMB = add("gas_radon_tomb", TombRadonGasBlock::new, gas(MapColor.NONE));
    public static final Reg.Handle<MeltdownGasBlock> GAS_MELTDOWN = add("gas_meltdown", MeltdownGasBlock::new, gas(MapColor.NONE));
    public static final Reg.Handle<Block> GAS_COAL = add("gas_coal", Block::new, gas(MapColor.NONE));
    public static final Reg.Handle<Block> GAS_ASBESTOS = add("gas_asbestos", Block::new, gas(MapColor.NONE));
    public static final Reg.Handle<FiniteCoriumBlock> CORIUM = add("corium", FiniteCoriumBlock::new, () -> BlockBehaviour.Properties.of().strength(100F).noOcclusion().liquid().mapColor(MapColor.DEEPSLATE));

    // reactors and machines
    public static final Reg.Handle<Block> PWR_FUEL = add("pwr_fuel", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> PWR_CONTROL = add("pwr_control", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> PWR_CHANNEL = add("pwr_channel", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> PWR_CASING = add("pwr_casing", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> PWR_CONTROLLER = add("pwr_controller", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> PWR_HEATEX = add("pwr_heatex", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> PWR_HEATSINK = add("pwr_heatsink", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> PWR_NEUTRON_SOURCE = add("pwr_neutron_source", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> PWR_PORT = add("pwr_port", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> PWR_REFLECTOR = add("pwr_reflector", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> RBMK_DEBRIS = add("rbmk_debris", Block::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<Block> RBMK_DEBRIS_BURNING = add("rbmk_debris_burning", Block::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<Block> RBMK_DEBRIS_RADIATING = add("rbmk_debris_radiating", Block::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<Block> RBMK_DEBRIS_DIGAMMA = add("rbmk_debris_digamma", Block::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<RBMKRodReaSimBlock> RBMK_ROD_REASIM = add("rbmk_rod_reasim", p -> new RBMKRodReaSimBlock(p, false), solid(5F, 60F, MapColor.METAL));
    /** The automatic control rod column and the reactor console: machines with a menu. */
    public static final Reg.Handle<MultiblockCoreBlock> RBMK_CONTROL_AUTO = add("rbmk_control_auto", p -> new MachineCore(p, () -> ModBlockEntities.RBMK_CONTROL_AUTO.get(), MachineCaps::blockKeyed), solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<MultiblockCoreBlock> RBMK_CONSOLE = add("rbmk_console", p -> new MachineCore(p, () -> ModBlockEntities.RBMK_CONSOLE.get(), MachineCaps::blockKeyed), solid(5F, 60F, MapColor.METAL));
    /** The missile launch pad. */
    public static final Reg.Handle<MultiblockCoreBlock> LAUNCH_PAD = add("launch_pad", p -> new MachineCore(p, () -> ModBlockEntities.LAUNCH_PAD.get(), MachineCaps::blockKeyed), solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<MultiblockCoreBlock> REACTOR_ZIRNOX = add("reactor_zirnox", p -> new MachineCore(p, () -> ModBlockEntities.ZIRNOX.get(), () -> MachineCaps.of(ModBlockEntities.ZIRNOX).fluidIn().fluidOut()), solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<DestroyedZirnoxBlock> ZIRNOX_DESTROYED = add("zirnox_destroyed", DestroyedZirnoxBlock::new, solid(100F, 800F, MapColor.METAL));
    public static final Reg.Handle<MultiblockCoreBlock> REACTOR_RESEARCH = add("reactor_research", p -> new MachineCore(p, () -> ModBlockEntities.REACTOR_RESEARCH.get(), () -> MachineCaps.NONE), solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<MultiblockCoreBlock> MACHINE_FLUIDTANK = add("machine_fluidtank", p -> new MachineCore(p, () -> ModBlockEntities.FLUID_TANK.get(), () -> MachineCaps.of(ModBlockEntities.FLUID_TANK).fluidIn().fluidOut()), solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<CoreCoreBlock> DFC_CORE = add("dfc_core", CoreCoreBlock::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<CoreComponentBlock> DFC_EMITTER = add("dfc_emitter", p -> new CoreComponentBlock(p, CoreComponentBlock.Kind.EMITTER), solid(50F, 60F, MapColor.METAL));
    public static final Reg.Handle<CoreComponentBlock> DFC_RECEIVER = add("dfc_receiver", p -> new CoreComponentBlock(p, CoreComponentBlock.Kind.RECEIVER), solid(50F, 60F, MapColor.METAL));
    public static final Reg.Handle<CoreComponentBlock> DFC_INJECTOR = add("dfc_injector", p -> new CoreComponentBlock(p, CoreComponentBlock.Kind.INJECTOR), solid(50F, 60F, MapColor.METAL));
    public static final Reg.Handle<CoreComponentBlock> DFC_STABILIZER = add("dfc_stabilizer", p -> new CoreComponentBlock(p, CoreComponentBlock.Kind.STABILIZER), solid(50F, 60F, MapColor.METAL));
    public static final Reg.Handle<ChemicalPlantBlock> MACHINE_CHEMICAL_PLANT = add("machine_chemical_plant", ChemicalPlantBlock::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<ArcWelderBlock> MACHINE_ARC_WELDER = add("machine_arc_welder", ArcWelderBlock::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<APLandmineBlock> MINE_AP = add("mine_ap", APLandmineBlock::new, mine());
    public static final Reg.Handle<HELandmineBlock> MINE_HE = add("mine_he", HELandmineBlock::new, mine());
    public static final Reg.Handle<ShrapnelLandmineBlock> MINE_SHRAP = add("mine_shrap", ShrapnelLandmineBlock::new, mine());
    public static final Reg.Handle<NavalLandmineBlock> MINE_NAVAL = add("mine_naval", NavalLandmineBlock::new, mine());
    public static final Reg.Handle<Block> FIELD_DISTURBER = add("field_disturber", Block::new, solid(5F, 60F, MapColor.METAL));
    public static final Reg.Handle<SirenBlock> MACHINE_SIREN = add("machine_siren", SirenBlock::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> MACHINE_DIESEL = add("machine_diesel", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<Block> RADIOREC = add("radiorec", Block::new, solid(5F, 10F, MapColor.METAL));
    public static final Reg.Handle<CrateBlock> CRATE_IRON = crate("crate_iron", CrateType.IRON);
    public static final Reg.Handle<CrateBlock> CRATE_STEEL = crate("crate_steel", CrateType.STEEL);
    public static final Reg.Handle<CrateBlock> CRATE_DESH = crate("crate_desh", CrateType.DESH);
    public static final Reg.Handle<CrateBlock> CRATE_HOT = crate("crate_hot", CrateType.HOT);
    public static final Reg.Handle<CrateBlock> SAFE = crate("safe", CrateType.SAFE);
    /** An ItemLike handle: the addon makes stacks of the tungsten crate straight from it. */
    public static final ItemBlockHandle<CrateBlock> CRATE_TUNGSTEN = new ItemBlockHandle<>(crate("crate_tungsten", CrateType.TUNGSTEN));
    public static final Reg.Handle<FluidBarrelBlock.Functional> BARREL_STEEL = add("barrel_steel", p -> new FluidBarrelBlock.Functional(p, 16_000), solid(2F, 5F, MapColor.METAL));

    private static Supplier<BlockBehaviour.Properties> solid(float hardness, float resistance, MapColor color) {
        return () -> BlockBehaviour.Properties.of().strength(hardness, resistance).mapColor(color);
    }

    private static Supplier<BlockBehaviour.Properties> ore() {
        return solid(5F, 10F, MapColor.STONE);
    }

    private static Supplier<BlockBehaviour.Properties> mine() {
        return () -> BlockBehaviour.Properties.of().strength(1F).noOcclusion().mapColor(MapColor.METAL);
    }

    private static Supplier<BlockBehaviour.Properties> plant() {
        return () -> BlockBehaviour.Properties.of().instabreak().noCollision().noOcclusion().replaceable().mapColor(MapColor.PLANT);
    }

    private static Supplier<BlockBehaviour.Properties> gas(MapColor color) {
        return () -> BlockBehaviour.Properties.of().noCollision().noOcclusion().replaceable().noLootTable().mapColor(color);
    }

    private static <T extends Block> Reg.Handle<T> add(String id, Function<BlockBehaviour.Properties, T> factory, Supplier<BlockBehaviour.Properties> properties) {
        Reg.Handle<T> handle = HBM.blockItem(id, factory, properties);
        ALL.add(handle);
        return handle;
    }

    /** A crate and its item, a StorageCrateBlockItem that carries the contents. */
    private static Reg.Handle<CrateBlock> crate(String id, CrateType type) {
        Reg.Handle<CrateBlock> handle = HBM.blockItem(id, p -> new CrateBlock(p, type), solid(5F, 10F, MapColor.METAL), com.hbm.items.block.StorageCrateBlockItem::new);
        ALL.add(handle);
        return handle;
    }

    /** Every block declared here. */
    public static List<RegistryHandle<? extends Block>> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** The host's own plain cell block of the bucket (named after it), registered once. */
    public static Reg.Handle<MultiblockCellBlock> plainCell(CellBuckets.Plain bucket) {
        return addonPlainCell(HBM, bucket.name(), bucket);
    }

    /** A plain cell block of the bucket registered in the addon's namespace under the given name (once per name). */
    @SuppressWarnings("unchecked")
    public static synchronized Reg.Handle<MultiblockCellBlock> addonPlainCell(Reg.Namespace namespace, String name, CellBuckets.Plain bucket) {
        String key = namespace.modId() + ":" + name;
        RegistryHandle<? extends MultiblockCellBlock> known = CELLS.get(key);
        if (known != null) return (Reg.Handle<MultiblockCellBlock>) known;
        Reg.Handle<MultiblockCellBlock> handle = namespace.block(name, p -> new MultiblockCellBlock(bucket, p), () -> cellProperties(bucket));
        CELLS.put(key, handle);
        return handle;
    }

    /** A plain cell block shared by several buckets of the addon, named by its index. */
    public static Reg.Handle<MultiblockCellBlock> sharedPlainCell(Reg.Namespace namespace, int index, CellBuckets.Plain bucket) {
        return addonPlainCell(namespace, "multiblock_cell_shared_" + index, bucket);
    }

    /** A geometry cell block of the bucket in the addon's namespace (once per bucket). */
    @SuppressWarnings("unchecked")
    public static synchronized RegistryHandle<MultiblockGeometryCellBlock> addonGeometryCell(Reg.Namespace namespace, CellBuckets.Geometry geometry) {
        String key = namespace.modId() + ":" + geometry.name();
        RegistryHandle<? extends MultiblockCellBlock> known = CELLS.get(key);
        if (known != null) return (RegistryHandle<MultiblockGeometryCellBlock>) known;
        Reg.Handle<MultiblockGeometryCellBlock> handle = namespace.block(geometry.name(),
                p -> new MultiblockGeometryCellBlock(geometry, p), () -> cellProperties(geometry.plain()));
        CELLS.put(key, handle);
        return handle;
    }

    /** The plain cell block (not a geometry cell) registered for a bucket of the hardness and resistance, or null. */
    public static synchronized @Nullable MultiblockCellBlock plainCellOf(float hardness, float resistance) {
        for (RegistryHandle<? extends MultiblockCellBlock> handle : CELLS.values()) {
            MultiblockCellBlock cell = handle.get();
            if (!(cell instanceof MultiblockGeometryCellBlock) && cell.bucket().hardness() == hardness && cell.bucket().resistance() == resistance) return cell;
        }
        return null;
    }

    private static BlockBehaviour.Properties cellProperties(CellBuckets.Plain bucket) {
        BlockBehaviour.Properties properties = BlockBehaviour.Properties.of()
                .strength(bucket.hardness(), bucket.resistance()).mapColor(bucket.color());
        if (bucket.light() > 0) {
            int light = bucket.light();
            properties.lightLevel(state -> light);
        }
        if (bucket.seeThrough()) properties.noOcclusion();
        return properties;
    }

    /** A multiblock machine core whose block entity is of the given type, offering the given capabilities. */
    private static final class MachineCore extends MultiblockCoreBlock implements TickingEntityBlock, CapabilityBlock {
        private final Supplier<? extends BlockEntityType<?>> type;
        private final Supplier<MachineCaps> caps;

        MachineCore(BlockBehaviour.Properties properties, Supplier<? extends BlockEntityType<?>> type, Supplier<MachineCaps> caps) {
            super(properties);
            this.type = type;
            this.caps = caps;
        }

        @Override
        public MachineCaps caps() {
            return caps.get();
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return type.get().create(pos, state);
        }
    }

    /** A block handle that is also an ItemLike (its block's item). */
    public static final class ItemBlockHandle<T extends Block> extends RegistryHandle<T> implements ItemLike {
        private final Reg.Handle<T> handle;

        ItemBlockHandle(Reg.Handle<T> handle) {
            super(handle.id());
            this.handle = handle;
        }

        @Override
        public T get() {
            return handle.get();
        }

        @Override
        public boolean isBound() {
            return handle.isBound();
        }

        @Override
        public Item asItem() {
            return handle.get().asItem();
        }
    }
}
