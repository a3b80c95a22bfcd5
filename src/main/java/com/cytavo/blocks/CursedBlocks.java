/*
 * Registers the addon's blocks through Cursed.REG while the class initializes, and keeps each
 * result as a public static handle that other code reads. Most entries call blockItem, which pairs
 * the block with an item. Many chain bakedBy for a baked model, afterRegistration to mark
 * radiation resistance with RadiationSystemNT, or subtypes for item variants. Private helpers
 * build families of similar blocks and share property builders, so one edit there changes every
 * block that uses them. Static finals initialize in textual order, so grouping lists and shared
 * constants must sit in the right place relative to the fields they refer to. Three public methods
 * add creative-tab entries through suppliers that read these handles.
 */
package com.cytavo.blocks;

import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.ModSoundTypes;
import com.hbm.blocks.generic.GenericDoorBlock;
import com.hbm.blocks.multiblock.CellBuckets;
import com.hbm.blocks.multiblock.GeometryCellPartition;
import com.hbm.blocks.multiblock.MultiblockCellBlock;
import com.hbm.blocks.multiblock.MultiblockGeometryCellBlock;
import com.hbm.client.model.DoorModel;
import com.hbm.client.model.RBMKColumnModel;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.items.CreativeContents;
import com.hbm.items.DescBlockItem;
import com.hbm.items.block.BlastInfoBlockItem;
import com.hbm.registration.ItemSubtype;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;
import com.hbm.tags.HbmEntityTypeTags;
import com.cytavo.Cursed;
import com.cytavo.blockentity.machine.turbine.ModularTurbines;
import com.cytavo.blockentity.machine.turbine.TurbinePart;
import com.cytavo.blocks.bomb.NukeChudBlock;
import com.cytavo.blocks.bomb.ThermonuclearAshBlock;
import com.cytavo.blocks.fluid.CursedBalecoriumBlock;
import com.cytavo.blocks.fluid.CursedConcreteBlock;
import com.cytavo.blocks.fluid.CursedFluorideBlock;
import com.cytavo.blocks.fluid.CursedLoxBlock;
import com.cytavo.blocks.fluid.CursedOsmiridiumBlock;
import com.cytavo.blocks.generic.BaleoniteBlock;
import com.cytavo.blocks.generic.CatwalkRailingBlock;
import com.cytavo.blocks.generic.CoriumOreBlock;
import com.cytavo.blocks.generic.CursedBuildingBlocks;
import com.cytavo.blocks.generic.CursedDigammaBuildingBlock;
import com.cytavo.blocks.generic.CursedDoorBlock;
import com.cytavo.blocks.generic.CursedPosterBlock;
import com.cytavo.blocks.generic.CursedScorchedBlock;
import com.cytavo.blocks.generic.CursedWasteBlock;
import com.cytavo.blocks.generic.CursedWasteContent;
import com.cytavo.blocks.generic.CursedWasteFallingBlock;
import com.cytavo.blocks.generic.CursedWasteGrassBlock;
import com.cytavo.blocks.generic.CursedWasteHazardBlock;
import com.cytavo.blocks.generic.CursedWasteIceBlock;
import com.cytavo.blocks.generic.CursedWasteLayerBlock;
import com.cytavo.blocks.generic.DigammititeBlock;
import com.cytavo.blocks.generic.FluorescentLightBlock;
import com.cytavo.blocks.generic.LetterSignBlock;
import com.cytavo.blocks.generic.LightEmitterBlock;
import com.cytavo.blocks.generic.MixedConcreteBlock;
import com.cytavo.blocks.generic.OilyCoalBlock;
import com.cytavo.blocks.generic.PaintedAsphaltBlock;
import com.cytavo.blocks.generic.PinkDoorBlock;
import com.cytavo.blocks.generic.ReactorDoorBlock;
import com.cytavo.blocks.generic.ReactorDoorContent;
import com.cytavo.blocks.machine.AmspBlock;
import com.cytavo.blocks.machine.BMPowerBoxBlock;
import com.cytavo.blocks.machine.ControlPanelBlock;
import com.cytavo.blocks.machine.CoolantHeatexBlock;
import com.cytavo.blocks.machine.HPBoilerBlock;
import com.cytavo.blocks.machine.MeteorDiverterBlock;
import com.cytavo.blocks.machine.RTGBlastFurnaceBlock;
import com.cytavo.blocks.machine.RTGHeaterBlock;
import com.cytavo.blocks.machine.RegexFilterBlock;
import com.cytavo.blocks.machine.SlopBlock;
import com.cytavo.blocks.machine.SolBlasterBlock;
import com.cytavo.blocks.machine.SpinnyLightBlock;
import com.cytavo.blocks.machine.WindTurbineBlock;
import com.cytavo.blocks.machine.ams.AMSBaseBlock;
import com.cytavo.blocks.machine.ams.AMSDriverBlock;
import com.cytavo.blocks.machine.apr.APRComponentBlock;
import com.cytavo.blocks.machine.apr.APRCoreBlock;
import com.cytavo.blocks.machine.apr.APRFluidIOBlock;
import com.cytavo.blocks.machine.apr.APRPowerOutletBlock;
import com.cytavo.blocks.machine.dfc.DfcMachineBlock;
import com.cytavo.blocks.machine.elevator.ElevatorBufferBlock;
import com.cytavo.blocks.machine.elevator.ElevatorFloorBlock;
import com.cytavo.blocks.machine.elevator.ElevatorLightBlock;
import com.cytavo.blocks.machine.elevator.ElevatorPulleyBlock;
import com.cytavo.blocks.machine.elevator.ElevatorShaftBlock;
import com.cytavo.blocks.machine.lftr.MSRArbitraryBlock;
import com.cytavo.blocks.machine.lftr.MSRBlock;
import com.cytavo.blocks.machine.lftr.MSRControlExtensionBlock;
import com.cytavo.blocks.machine.lftr.MSRDirectionalBlock;
import com.cytavo.blocks.machine.lftr.MSRPlugBlock;
import com.cytavo.blocks.machine.lftr.MixingVatBlock;
import com.cytavo.blocks.machine.lftr.SaltSeparatorBlock;
import com.cytavo.blocks.machine.pwr.PWRBasicContent;
import com.cytavo.blocks.machine.pwr.PWRControlBlock;
import com.cytavo.blocks.machine.pwr.PWRFuelBlock;
import com.cytavo.blocks.machine.pwr.PWRPassiveBlock;
import com.cytavo.blocks.machine.pwr.PWRPeripheralBlock;
import com.cytavo.blocks.machine.pwr.PWRPortBlock;
import com.cytavo.blocks.machine.pwr.PWRTerminalBlock;
import com.cytavo.blocks.machine.pwr.PWRWreckBlock;
import com.cytavo.blocks.machine.pwr.RBMKSmokeBlock;
import com.cytavo.blocks.machine.rbmk.CursedRealerSimBlock;
import com.cytavo.blocks.machine.storage.BroofBlock;
import com.cytavo.blocks.machine.storage.FFTankBlock;
import com.cytavo.blocks.machine.storage.RackBlock;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.cytavo.blocks.machine.turbine.TurbineCoreBlock;
import com.cytavo.blocks.machine.turbine.TurbineFluidPortBlock;
import com.cytavo.blocks.machine.turbine.TurbinePowerPortBlock;
import com.cytavo.blocks.network.AmatChargerBlock;
import com.cytavo.blocks.network.AmatPipeBlock;
import com.cytavo.blocks.network.ControlTorchBlock;
import com.cytavo.blocks.network.DuctEquipmentBlock;
import com.cytavo.blocks.network.DuctGaugeBlock;
import com.cytavo.blocks.network.DuctValveBlock;
import com.cytavo.blocks.network.FFConverterBlock;
import com.cytavo.blocks.network.FFDuctBlock;
import com.cytavo.blocks.network.FFDuctStandardBlock;
import com.cytavo.blocks.network.FFFilterBlock;
import com.cytavo.blocks.network.FFPumpBlock;
import com.cytavo.blocks.network.SPKCableBlock;
import com.cytavo.blocks.test.DebugActionBlock;
import com.cytavo.blocks.test.DebugBlackholeBlock;
import com.cytavo.blocks.test.DebugBoomBlock;
import com.cytavo.blocks.test.DebugFluidBlock;
import com.cytavo.blocks.test.DebugVoiderBlock;
import com.cytavo.client.model.AmatPipeModel;
import com.cytavo.client.model.BaleoniteModel;
import com.cytavo.client.model.CatwalkRailingModel;
import com.cytavo.client.model.ControlPanelModel;
import com.cytavo.client.model.DfcConditionalModel;
import com.cytavo.client.model.DigammititeModel;
import com.cytavo.client.model.DuctEquipmentBodyModel;
import com.cytavo.client.model.ElevatorFloorModel;
import com.cytavo.client.model.FFPipeModel;
import com.cytavo.client.model.FFTankModel;
import com.cytavo.client.model.FFUtilityModel;
import com.cytavo.client.model.MSRArbitraryModel;
import com.cytavo.client.model.MixingVatModel;
import com.cytavo.client.model.PWRControlModel;
import com.cytavo.client.model.PWRWreckModel;
import com.cytavo.client.model.ReactorDoorModel;
import com.cytavo.client.model.SolBlasterModel;
import com.cytavo.client.render.CrimsonDoors;
import com.cytavo.client.render.DfcModelParts;
import com.cytavo.inventory.fluid.CursedPlacedFluids;
import com.cytavo.items.CursedCreativeContents;
import com.cytavo.items.block.AmatPipeBlockItem;
import com.cytavo.items.block.BroofBlockItem;
import com.cytavo.items.block.CursedShieldingGlassItem;
import com.cytavo.items.block.FFFilterItem;
import com.cytavo.items.block.FFShieldedPipeItem;
import com.cytavo.items.block.FFTankBlockItem;
import com.cytavo.items.block.SpinnyLightItem;
import com.cytavo.items.machine.AMSBlockItem;
import com.cytavo.items.machine.APRComponentBlockItem;
import com.cytavo.items.machine.APRCoreBlockItem;
import com.cytavo.items.machine.AmspBlockItem;
import com.cytavo.items.machine.CoolantHeatexBlockItem;
import com.cytavo.items.machine.CursedRealerSimBlockItem;
import com.cytavo.items.machine.HeatConsumerBlockItem;
import com.cytavo.items.machine.MSRBlockItem;
import com.cytavo.items.machine.MixingVatBlockItem;
import com.cytavo.items.machine.PWRBasicItem;
import com.cytavo.items.machine.SaltSeparatorBlockItem;
import com.cytavo.items.machine.SolBlasterBlockItem;
import com.cytavo.items.machine.WindTurbineItem;
import com.cytavo.items.special.CatwalkRailingItem;
import com.cytavo.items.special.CursedBuildingBlastInfoItem;
import com.cytavo.items.special.CursedMixedMaterials;
import com.cytavo.items.special.CursedWasteBlockItem;
import com.cytavo.items.special.DigammititeBlockItem;
import com.cytavo.items.special.OilyCoalItem;
import com.cytavo.items.special.PinkDoorItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class CursedBlocks {
	/**
	 * Declared before every registration field, so it is already set when part() and fuel() run
	 * from the initializers below. fuel() gives it to every element, and part() gives it to each
	 * passive kind except EXCHANGER.
	 */
	static final SoundType PWR_BASIC_TUBE = new PWRBasicContent.TubeSound();

	/**
	 * The fourth argument supplies WindTurbineItem as the item for this block. Hardness 5,
	 * resistance 6, and no occlusion, so neighbouring faces are not culled against the turbine.
	 */
	public static final Reg.Handle<WindTurbineBlock> WIND_TURBINE_MEDIUM = Cursed.REG.blockItem("wind_turbine_medium", WindTurbineBlock::new, () -> BlockBehaviour.Properties.of()
		.mapColor(MapColor.METAL)
		.strength(5.0F, 6.0F)
		.noOcclusion()
		.requiresCorrectToolForDrops(), WindTurbineItem::new);
	/**
	 * Both AMSP blocks go through block(), which fixes hardness 25, resistance 36 and
	 * AmspBlockItem for each, and passes the kind on to AmspBlock.
	 */
	public static final Reg.Handle<AmspBlock> AMSP_ANALYZER = block("amsp_analyzer", AmspBlock.Kind.ANALYZER, "ams_emitter", -6f);
	public static final Reg.Handle<AmspBlock> AMSP_RECEIVER = block("amsp_receiver", AmspBlock.Kind.RECEIVER, "ams_base", 0f);
	/**
	 * The plain multiblock cell uses the same 25 hardness and 36 resistance as the two AMSP blocks
	 * above, so the cells are as hard to break and as blast-resistant as the machine.
	 */
	public static final Reg.Handle<MultiblockCellBlock> MULTIBLOCK_CELL_AMSP = ModBlocks.addonPlainCell(Cursed.REG, "multiblock_cell_amsp", CellBuckets.Plain.of(25.0f, 36.0f, MapColor.METAL));

	/**
	 * Each placed-fluid block wraps a fluid from CursedPlacedFluids. Fluoride and oxygen pass that
	 * entry's source(), while the other three pass the entry itself. All five take
	 * cursedPlacedFluidsProperties, and only the concrete one asks for the solid variant.
	 */
	public static final Reg.Handle<CursedFluorideBlock> FLUORIDE_FLUID = Cursed.REG.blockItem("fluoride_fluid", properties -> new CursedFluorideBlock(CursedPlacedFluids.FLUORIDE_FLUID.source().get(), properties), () -> cursedPlacedFluidsProperties(MapColor.FIRE, false));
	public static final Reg.Handle<CursedBalecoriumBlock> BALECORIUM_FLUID = Cursed.REG.blockItem("balecorium_fluid", properties -> new CursedBalecoriumBlock(CursedPlacedFluids.BALECORIUM_FLUID.get(), properties), () -> cursedPlacedFluidsProperties(MapColor.COLOR_BROWN, false));
	public static final Reg.Handle<CursedOsmiridiumBlock> OSMIRIDIUM_FLUID = Cursed.REG.blockItem("osmiridium_fluid", properties -> new CursedOsmiridiumBlock(CursedPlacedFluids.OSMIRIDIUM_FLUID.get(), properties), () -> cursedPlacedFluidsProperties(MapColor.FIRE, false));
	public static final Reg.Handle<CursedConcreteBlock> CYTAVO_CONCRETE_FLUID = Cursed.REG.blockItem("cytavo_concrete_fluid", properties -> new CursedConcreteBlock(CursedPlacedFluids.CONCRETE_FLUID.get(), properties), () -> cursedPlacedFluidsProperties(MapColor.COLOR_GRAY, true));
	public static final Reg.Handle<CursedLoxBlock> OXYGEN_FLUID = Cursed.REG.blockItem("oxygen_fluid", properties -> new CursedLoxBlock(CursedPlacedFluids.LOX_FLUID.source().get(), properties), () -> cursedPlacedFluidsProperties(MapColor.WATER, false));
	/**
	 * Static finals initialize top to bottom, so this list has to stay below the five handles it
	 * names. If it came first, it would read null fields, and List.of throws on null elements,
	 * which would fail class initialization.
	 */
	public static final List<Reg.Handle<? extends Block>> PLACED_FLUID_BLOCKS = List.of(
		FLUORIDE_FLUID,
		BALECORIUM_FLUID,
		OSMIRIDIUM_FLUID,
		CYTAVO_CONCRETE_FLUID,
		OXYGEN_FLUID
	);

	/**
	 * Every debug block here uses debugProperties, which makes it immovable by pistons. The source
	 * and the tank differ only in the boolean given to DebugFluidBlock: true for the source, false
	 * for the tank.
	 */
	public static final Reg.Handle<DebugFluidBlock> TEST_FF_SOURCE = Cursed.REG.blockItem("test_ff_source", p -> new DebugFluidBlock(true, p), CursedBlocks::debugProperties);
	public static final Reg.Handle<DebugFluidBlock> TEST_FF_TANK = Cursed.REG.blockItem("test_ff_tank", p -> new DebugFluidBlock(false, p), CursedBlocks::debugProperties);
	public static final Reg.Handle<DebugBoomBlock> TEST_BOOM = Cursed.REG.blockItem("test_boom", DebugBoomBlock::new, CursedBlocks::debugProperties);
	/**
	 * action() builds a DebugActionBlock for one Action constant on the shared debug properties.
	 * The JET, TOM and CIRCLE blocks all come from it.
	 */
	public static final Reg.Handle<DebugActionBlock> TEST_RBMK_JET = action("test_rbmk_jet", DebugActionBlock.Action.JET);
	public static final Reg.Handle<DebugBlackholeBlock> TEST_BLACKHOLE_RENDER = Cursed.REG.blockItem("test_blackhole_render", DebugBlackholeBlock::new, CursedBlocks::debugProperties);
	public static final Reg.Handle<DebugVoiderBlock> TEST_FLUID_VOIDER = Cursed.REG.blockItem("test_fluid_voider", DebugVoiderBlock::new, CursedBlocks::debugProperties);

	/**
	 * Starts from debugProperties and adds no occlusion and forceSolidOff. It is the only debug
	 * entry that changes the shared builder.
	 */
	public static final Reg.Handle<Block> TEST_RENDER = Cursed.REG.blockItem("test_render", Block::new, () -> debugProperties().noOcclusion().forceSolidOff());

	public static final Reg.Handle<DebugActionBlock> TEST_TOM = action("test_tom", DebugActionBlock.Action.TOM);
	public static final Reg.Handle<DebugActionBlock> TEST_CIRCLE = action("test_circle", DebugActionBlock.Action.CIRCLE);

	/**
	 * bricks() appends the suffix to brick_concrete_dark, so the empty suffix gives the base id.
	 * The boolean decides radiation resistance: normal and mossy pass true and are marked, while
	 * cracked and broken pass false and are left unmarked.
	 */
	public static final Reg.Handle<Block> BRICK_CONCRETE_DARK = bricks("", "normal", true);
	public static final Reg.Handle<Block> BRICK_CONCRETE_DARK_MOSSY = bricks("_mossy", "mossy", true);
	public static final Reg.Handle<Block> BRICK_CONCRETE_DARK_CRACKED = bricks("_cracked", "cracked", false);
	public static final Reg.Handle<Block> BRICK_CONCRETE_DARK_BROKEN = bricks("_broken", "broken", false);

	/**
	 * Light level is 7 while LIT is true and 0 otherwise. instabreak and noCollision make it break
	 * at once and let entities pass through. requiresCorrectToolForDrops still applies to its
	 * drops, and its item is a DescBlockItem.
	 */
	public static final Reg.Handle<MeteorDiverterBlock> METEOR_DIVERTER = Cursed.REG.blockItem("meteor_diverter", MeteorDiverterBlock::new, () -> BlockBehaviour.Properties
		.of()
		.mapColor(MapColor.STONE)
		.sound(SoundType.STONE)
		.instabreak()
		.requiresCorrectToolForDrops()
		.noCollision()
		.lightLevel(state -> state.getValue(MeteorDiverterBlock.LIT)?7:0), (block, properties) -> new DescBlockItem(block, properties, 2));

	/**
	 * cleanPanel gives both panels the same metal builder: hardness 5, resistance 6 and stone
	 * sound. The two entries differ only in their id.
	 */
	public static final Reg.Handle<Block> DECO_RBMK_PANEL = cleanPanel("deco_rbmk_panel", "deco_rbmk_panel", "2x2 RBMK Panel Deco Block");
	public static final Reg.Handle<Block> DECO_RBMK_SMOOTH_PANEL = cleanPanel("deco_rbmk_smooth_panel", "deco_rbmk_panel_smooth", "1x1 RBMK Panel Deco Block");

	/**
	 * createMixed registers one MixedConcreteBlock for each unordered pair of distinct materials
	 * in CursedMixedMaterials.ALL. Each Mixed record keeps both materials next to the handle, so
	 * callers can look a block up by its pair.
	 */
	public static final List<CursedBuildingBlocks.Mixed> MIXED = createMixed();

	/**
	 * A plain Block with no behaviour of its own: metal map colour, hardness 5, resistance 6,
	 * stone sound.
	 */
	public static final Reg.Handle<Block> DECO_TURBINE = Cursed.REG.blockItem(
		"deco_turbine",
		Block::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F, 6.0F)
			.sound(SoundType.STONE)
			.requiresCorrectToolForDrops()
	);

	/**
	 * Registered through block rather than blockItem and with no item factory, unlike the entries
	 * around it. Hardness 15, resistance 42.
	 */
	public static final Reg.Handle<PaintedAsphaltBlock> ASPHALT_LINED = Cursed.REG.block("asphalt_lined", PaintedAsphaltBlock::new, () -> BlockBehaviour.Properties
		.of()
		.mapColor(MapColor.STONE)
		.strength(15F, 42.0F)
		.sound(SoundType.STONE)
		.requiresCorrectToolForDrops());

	/**
	 * The two corium ores share CoriumOreBlock, CursedBuildingBlastInfoItem, resistance 5400 and
	 * random ticks. Only hardness differs: 20 here and 50 for ORE_CORIUM_ZETALITE.
	 */
	public static final Reg.Handle<CoriumOreBlock> ORE_CORIUM_CHERNOBYLITE = Cursed.REG.blockItem("ore_corium_chernobylite", CoriumOreBlock::new, () -> BlockBehaviour.Properties
		.of()
		.mapColor(MapColor.STONE)
		.strength(20F, 5400.0F)
		.sound(SoundType.STONE)
		.requiresCorrectToolForDrops()
		.randomTicks(), CursedBuildingBlastInfoItem::new);
	/**
	 * Random ticks are enabled, so the block's random-tick logic runs. BaleoniteBlock.Item
	 * supplies the item, and BaleoniteModel.Family bakes the model.
	 */
	public static final Reg.Handle<BaleoniteBlock> BALEONITE = Cursed.REG.blockItem(
		"baleonite",
		BaleoniteBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.STONE)
			.strength(5F, 3.6F)
			.sound(SoundType.STONE)
			.requiresCorrectToolForDrops()
			.randomTicks(),
		BaleoniteBlock.Item::new
	).bakedBy(BaleoniteModel.Family::new);
	/**
	 * The light function ignores the state, so every ash block gives light level 11. Random ticks
	 * and no occlusion are set as well.
	 */
	public static final Reg.Handle<ThermonuclearAshBlock> ASH_BALEFIRE = Cursed.REG.blockItem("ash_balefire", ThermonuclearAshBlock::new, () -> BlockBehaviour.Properties
		.of()
		.mapColor(MapColor.SAND)
		.strength(0.5F)
		.sound(SoundType.SAND)
		.noOcclusion()
		.randomTicks()
		.lightLevel(state -> 11));
	/**
	 * digamma() gives both blocks hardness 15, resistance 3.9E6, random ticks and
	 * CursedBuildingBlastInfoItem.
	 */
	public static final Reg.Handle<CursedDigammaBuildingBlock> BLOCK_WELDED_OSMIRIDIUM = digamma("block_welded_osmiridium");
	public static final Reg.Handle<CursedDigammaBuildingBlock> BLOCK_XANAXIUM = digamma("block_xanaxium");
	/**
	 * No collision and no occlusion, so entities walk through the poster and faces behind it still
	 * render. ignitedByLava lets nearby lava set it alight.
	 */
	public static final Reg.Handle<CursedPosterBlock> POSTER_SLIZE = Cursed.REG.blockItem("poster_slize", CursedPosterBlock::new, () -> BlockBehaviour.Properties
		.of()
		.mapColor(MapColor.WOOD)
		.strength(5F, 5F)
		.sound(SoundType.STONE)
		.noCollision()
		.noOcclusion()
		.ignitedByLava());
	/**
	 * The item factory adds a BLOCK_STATE component with LEVEL 0. Placing from this item therefore
	 * starts the block at level 0, whatever the block's default state is.
	 */
	public static final Reg.Handle<DigammititeBlock> DIGAMMITITE = Cursed.REG.blockItem(
		"digammitite",
		DigammititeBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.STONE)
			.strength(5F, 3.6F)
			.sound(SoundType.STONE)
			.randomTicks()
			.requiresCorrectToolForDrops(),
		(block, properties) -> new DigammititeBlockItem(block, properties.component(
			DataComponents.BLOCK_STATE,
			BlockItemStateProperties.EMPTY.with(DigammititeBlock.LEVEL,0)
		))
	).bakedBy(DigammititeModel.Family::new);
	/**
	 * Light level is 10 while BURNING is true and 0 otherwise. OilyCoalItem supplies the item.
	 */
	public static final Reg.Handle<OilyCoalBlock> ORE_COAL_OIL = Cursed.REG.blockItem("ore_coal_oil", OilyCoalBlock::new, () -> BlockBehaviour.Properties
		.of()
		.mapColor(MapColor.STONE)
		.strength(5.0F, 9.0F)
		.sound(SoundType.STONE)
		.requiresCorrectToolForDrops()
		.lightLevel(state -> state.getValue(OilyCoalBlock.BURNING)?10:0), OilyCoalItem::new);

	/**
	 * Each waste handle comes from cursedWasteRegister(kind), which chooses the block class from
	 * the kind. The field type is a wildcard because different kinds produce different Block
	 * subclasses.
	 */
	public static final Reg.Handle<? extends Block> WASTE_TERRACOTTA = cursedWasteRegister(CursedWasteContent.Kind.TERRACOTTA);
	public static final Reg.Handle<? extends Block> WASTE_SAND_RED = cursedWasteRegister(CursedWasteContent.Kind.RED_SAND);
	public static final Reg.Handle<? extends Block> WASTE_RED_SANDSTONE = cursedWasteRegister(CursedWasteContent.Kind.RED_SANDSTONE);
	public static final Reg.Handle<? extends Block> WASTE_SAND = cursedWasteRegister(CursedWasteContent.Kind.SAND);
	public static final Reg.Handle<? extends Block> WASTE_SANDSTONE = cursedWasteRegister(CursedWasteContent.Kind.SANDSTONE);
	public static final Reg.Handle<? extends Block> WASTE_GRAVEL = cursedWasteRegister(CursedWasteContent.Kind.GRAVEL);
	public static final Reg.Handle<? extends Block> WASTE_DIRT = cursedWasteRegister(CursedWasteContent.Kind.DIRT);
	public static final Reg.Handle<? extends Block> WASTE_SNOW = cursedWasteRegister(CursedWasteContent.Kind.SNOW_LAYER);
	public static final Reg.Handle<? extends Block> WASTE_SNOW_BLOCK = cursedWasteRegister(CursedWasteContent.Kind.SNOW_BLOCK);
	public static final Reg.Handle<? extends Block> WASTE_ICE = cursedWasteRegister(CursedWasteContent.Kind.ICE);
	public static final Reg.Handle<? extends Block> SCORCHED_EARTH = cursedWasteRegister(CursedWasteContent.Kind.SCORCHED);
	/**
	 * cursedWasteRegister() pairs entry i of this list with CursedWasteContent.Kind.values()[i].
	 * The order here must match the enum's declaration order. If two entries were swapped, each
	 * block would get the other kind's creative-tab stacks.
	 */
	public static final List<Reg.Handle<? extends Block>> WASTE_BLOCKS = List.of(
		WASTE_TERRACOTTA,
		WASTE_SAND_RED,
		WASTE_RED_SANDSTONE,
		WASTE_SAND,
		WASTE_SANDSTONE,
		WASTE_GRAVEL,
		WASTE_DIRT,
		WASTE_SNOW,
		WASTE_SNOW_BLOCK,
		WASTE_ICE,
		SCORCHED_EARTH
	);

	public static final Reg.Handle<CoriumOreBlock> ORE_CORIUM_ZETALITE = Cursed.REG.blockItem("ore_corium_zetalite", CoriumOreBlock::new, () -> BlockBehaviour.Properties
		.of()
		.mapColor(MapColor.STONE)
		.strength(50.0F, 5400.0F)
		.sound(SoundType.STONE)
		.requiresCorrectToolForDrops()
		.randomTicks(), CursedBuildingBlastInfoItem::new);

	/**
	 * Strength 0 breaks it instantly. replaceable lets placing another block overwrite it, and
	 * PushReaction.POPPED breaks it when a piston pushes it. pwrFalloutRegister adds its item to
	 * the PARTS tab.
	 */
	public static final Reg.Handle<CursedWasteGrassBlock> WASTE_GRASS_TALL = Cursed.REG.blockItem("waste_grass_tall", CursedWasteGrassBlock::new, () -> BlockBehaviour.Properties
		.of()
		.mapColor(MapColor.GRASS)
		.strength(0F)
		.sound(SoundType.GRASS)
		.noCollision()
		.noOcclusion()
		.replaceable()
		.pushReaction(PushReaction.POPPED));

	/**
	 * create() returns 36 handles in a fixed order: digits 0 to 9, then letters A to Z.
	 */
	public static final List<Reg.Handle<LetterSignBlock>> LETTER_SIGNS = create();

	/**
	 * Strength 0 for both hardness and resistance, so it breaks instantly and gives no blast
	 * protection. requiresCorrectToolForDrops still controls what it drops.
	 */
	public static final Reg.Handle<Block> SLOP_REACTOR_CASING = Cursed.REG.blockItem(
		"slop_reactor_casing",
		Block::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(0F,0F)
			.sound(SoundType.STONE)
			.requiresCorrectToolForDrops()
	);
	/**
	 * After registration it is marked radiation resistant. Its predicates stop it conducting
	 * redstone, suffocating entities or blocking the view, and stop any mob spawning on it.
	 * CursedShieldingGlassItem supplies the item.
	 */
	public static final Reg.Handle<TransparentBlock> SLOP_REACTOR_GLASS = Cursed.REG.blockItem(
		"slop_reactor_glass",
		TransparentBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(0F,0F)
			.sound(SoundType.STONE)
			.noOcclusion()
			.requiresCorrectToolForDrops()
			.isRedstoneConductor((_, _, _)->false)
			.isSuffocating((_, _, _)->false)
			.isViewBlocking((_, _, _, _)->false)
			.isValidSpawn((_, _, _, _)->false),
		CursedShieldingGlassItem::new
	).afterRegistration(RadiationSystemNT::markRadResistant);

	public static final String CATWALK_RAILING_SPRITE = "cytavo:_integrated/decoration/catwalks/railings/curved";
	/**
	 * Sets no strength, so the railing keeps the builder's default hardness and resistance.
	 * CatwalkRailingItem supplies the item, and CatwalkRailingModel bakes the shape.
	 */
	public static final Reg.Handle<CatwalkRailingBlock> CATWALK_RAILING_CURVED = Cursed.REG.blockItem(
		"catwalk_railing_curved",
		CatwalkRailingBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.noOcclusion(),
		CatwalkRailingItem::new
	).bakedBy(CatwalkRailingModel::new);
	/**
	 * Hardness 0.25 and resistance 1.2 make the panel quick to break. ControlPanelModel.Family
	 * bakes its model.
	 */
	public static final Reg.Handle<ControlPanelBlock> CONTROL_PANEL_CUSTOM = Cursed.REG.blockItem(
		"control_panel_custom",
		ControlPanelBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(0.25F,1.2F)
			.sound(SoundType.STONE)
			.noOcclusion()
			.requiresCorrectToolForDrops()
	).bakedBy(ControlPanelModel.Family::new);

	/**
	 * Copies every property of the vanilla redstone torch, then replaces only its light function:
	 * 7 while LIT and 0 otherwise.
	 */
	public static final Reg.Handle<ControlTorchBlock> CONTROL_TORCH_UNLIT = Cursed.REG.blockItem(
		"control_torch_unlit",
		ControlTorchBlock::new,
		() -> BlockBehaviour.Properties.ofFullCopy(Blocks.REDSTONE_TORCH)
			.lightLevel(state -> state.getValue(ControlTorchBlock.LIT)?7:0)
	);

	/**
	 * Light level is 5 while POWERED is true and 0 otherwise. SpinnyLightItem supplies the item.
	 */
	public static final Reg.Handle<SpinnyLightBlock> SPINNY_LIGHT = Cursed.REG.blockItem(
		"spinny_light",
		SpinnyLightBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,3.0F)
			.sound(SoundType.STONE)
			.noOcclusion()
			.requiresCorrectToolForDrops()
			.lightLevel(state -> state.getValue(SpinnyLightBlock.POWERED)?5:0),
		SpinnyLightItem::new
	);
	/**
	 * Metal box with hardness 10 and resistance 9. No occlusion, so faces next to it still render.
	 */
	public static final Reg.Handle<BMPowerBoxBlock> BM_POWER_BOX = Cursed.REG.blockItem(
		"bm_power_box",
		BMPowerBoxBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(10.0F,9.0F)
			.noOcclusion()
			.requiresCorrectToolForDrops()
	);
	/**
	 * The SPK cable uses hardness 5 and resistance 6, and no occlusion.
	 */
	public static final Reg.Handle<SPKCableBlock> SPK_CABLE = Cursed.REG.blockItem(
		"spk_cable",
		SPKCableBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,6.0F)
			.noOcclusion()
			.requiresCorrectToolForDrops()
	);

	/**
	 * Uses ffProperties with 5 and 6, plus the pipe sound from ModSoundTypes. The item carries
	 * STYLE 0 in its BLOCK_STATE component, so a duct placed from the item starts at style 0.
	 */
	public static final Reg.Handle<FFDuctStandardBlock> FF_DUCT = Cursed.REG.blockItem(
		"ff_duct",
		FFDuctStandardBlock::new,
		() -> ffProperties(5f,6f)
			.sound(ModSoundTypes.PIPE),
		(block, item) -> new BlockItem(block, item.component(
			DataComponents.BLOCK_STATE,
			BlockItemStateProperties.EMPTY.with(FFDuctStandardBlock.STYLE, 0)
		))
	).bakedBy(FFPipeModel.Family::new);
	/**
	 * Pump, converter and filter all use FFUtilityModel.Family. Only the pump builds it with true,
	 * and the other two pass false.
	 */
	public static final Reg.Handle<FFPumpBlock> FF_PUMP = Cursed.REG.blockItem(
		"ff_pump",
		FFPumpBlock::new,
		() -> ffProperties(5f,6f)
	).bakedBy(() -> new FFUtilityModel.Family(true));
	public static final Reg.Handle<FFConverterBlock> FF_CONVERTER = Cursed.REG.blockItem(
		"ff_converter",
		FFConverterBlock::new,
		() -> ffProperties(5f,6f)
	).bakedBy(() -> new FFUtilityModel.Family(false));
	/**
	 * Same builder and model as the converter, but its item comes from FFFilterItem.
	 */
	public static final Reg.Handle<FFFilterBlock> FF_FILTER = Cursed.REG.blockItem(
		"ff_filter",
		FFFilterBlock::new,
		() -> ffProperties(5f,6f),
		FFFilterItem::new
	).bakedBy(() -> new FFUtilityModel.Family(false));
	/**
	 * Shielded duct with hardness 15 and resistance 144. It has no noOcclusion call, so it
	 * occludes neighbouring faces like a full block. It is marked radiation resistant after
	 * registration, and FFShieldedPipeItem supplies the item.
	 */
	public static final Reg.Handle<FFDuctBlock> FF_DUCT_SOLID_SHIELDED = Cursed.REG.blockItem(
		"ff_duct_solid_shielded",
		FFDuctBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(15F,144.0F)
			.requiresCorrectToolForDrops(),
		FFShieldedPipeItem::new
	).afterRegistration(RadiationSystemNT::markRadResistant);
	public static final String AMAT_BASE = "cytavo:_integrated/fluids/ntmf/pipe_amat/pipe_amat";
	public static final String AMAT_OVERLAY = "cytavo:_integrated/fluids/ntmf/pipe_amat/pipe_amat_overlay";
	/**
	 * Starts from amatProperties and adds the pipe sound, no occlusion and forceSolidOn. Its item
	 * registers subtypes by ItemSubtype.FLUID_CONTENT, and AmatPipeModel.Family bakes the model.
	 */
	public static final Reg.Handle<AmatPipeBlock> AMAT_DUCT = Cursed.REG.blockItem(
		"amat_duct",
		AmatPipeBlock::new,
		() -> amatProperties()
			.sound(ModSoundTypes.PIPE)
			.noOcclusion()
			.forceSolidOn(),
		AmatPipeBlockItem::new
	).subtypes(ItemSubtype.FLUID_CONTENT).bakedBy(AmatPipeModel.Family::new);
	/**
	 * The charger takes amatProperties unchanged, without the pipe sound or occlusion changes
	 * given to the duct.
	 */
	public static final Reg.Handle<AmatChargerBlock> AMAT_DUCT_CHARGER = Cursed.REG.blockItem(
		"amat_duct_charger",
		AmatChargerBlock::new,
		CursedBlocks::amatProperties
	);
	/**
	 * declaration() attaches DuctEquipmentBodyModel to the handle and returns that same handle, so
	 * it can wrap the initializer in place. Gauge and both valves share fluidControlsProperties.
	 */
	public static final Reg.Handle<DuctGaugeBlock> FLUID_DUCT_GAUGE_MDL = declaration(Cursed.REG.blockItem(
		"fluid_duct_gauge_mdl",
		DuctGaugeBlock::new,
		CursedBlocks::fluidControlsProperties
	),"gauge","tile.fluid_duct_gauge_mdl.name","cytavo:models/cytavo/pipes/gauge");
	/**
	 * The two valves differ only in the boolean given to DuctValveBlock: false here and true for
	 * the _rs variant.
	 */
	public static final Reg.Handle<DuctValveBlock> FLUID_DUCT_VALVE_MDL = declaration(Cursed.REG.blockItem(
		"fluid_duct_valve_mdl",
		properties -> new DuctValveBlock(properties, false),
		CursedBlocks::fluidControlsProperties
	),"valve","tile.fluid_duct_valve_mdl.name","cytavo:models/cytavo/pipes/valve");
	public static final Reg.Handle<DuctValveBlock> FLUID_DUCT_VALVE_MDL_RS = declaration(Cursed.REG.blockItem(
		"fluid_duct_valve_mdl_rs",
		properties -> new DuctValveBlock(properties, true),
		CursedBlocks::fluidControlsProperties
	),"valve_rs","tile.fluid_duct_valve_mdl_rs.name","cytavo:models/cytavo/pipes/valve");
	/**
	 * Hardness 5 and resistance 12. The separator's multiblock cell just below is given the same
	 * numbers.
	 */
	public static final Reg.Handle<SaltSeparatorBlock> SALT_SEPARATOR = Cursed.REG.blockItem(
		"salt_separator",
		SaltSeparatorBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,12.0F)
			.noOcclusion()
			.requiresCorrectToolForDrops(),
		SaltSeparatorBlockItem::new
	);
	public static final Reg.Handle<MultiblockCellBlock> MULTIBLOCK_CELL_SALT_SEPARATOR = ModBlocks.addonPlainCell(Cursed.REG, "multiblock_cell_salt_separator", CellBuckets.Plain.of(5.0f, 12.0f, MapColor.METAL));

	/**
	 * The MSR blocks share msrProperties: hardness 12, resistance 12. Plug, control and ejector
	 * are marked radiation resistant after registration, while element, extension and arbitrary
	 * are not.
	 */
	public static final Reg.Handle<MSRBlock> MSR_ELEMENT = Cursed.REG.blockItem(
		"msr_element",
		MSRBlock::new,
		CursedBlocks::msrProperties,
		(block, itemProperties) -> new MSRBlockItem(block, itemProperties, true, false)
	);
	public static final Reg.Handle<MSRPlugBlock> MSR_PLUG = Cursed.REG.blockItem(
		"msr_plug",
		MSRPlugBlock::new,
		CursedBlocks::msrProperties,
		(block, itemProperties) -> new MSRBlockItem(block, itemProperties, false, true)
	).afterRegistration(RadiationSystemNT::markRadResistant);
	public static final Reg.Handle<MSRDirectionalBlock> MSR_CONTROL = Cursed.REG.blockItem(
		"msr_control",
		properties -> new MSRDirectionalBlock(properties, MSRDirectionalBlock.Kind.CONTROL),
		CursedBlocks::msrProperties,
		(block, itemProperties) -> new MSRBlockItem(block, itemProperties, false, true)
	).afterRegistration(RadiationSystemNT::markRadResistant);
	/**
	 * Adds noOcclusion on top of the shared MSR builder. It is the only MSR block here that
	 * changes that builder.
	 */
	public static final Reg.Handle<MSRControlExtensionBlock> MSR_CONTROL_EXTENSION = Cursed.REG.blockItem(
		"msr_control_extension",
		MSRControlExtensionBlock::new,
		() -> msrProperties().noOcclusion(),
		(block, itemProperties) -> new MSRBlockItem(block, itemProperties, false, false)
	);
	/**
	 * MSRArbitraryModel.Family bakes the model. It uses the same item flags as the control
	 * extension.
	 */
	public static final Reg.Handle<MSRArbitraryBlock> MSR_ARBITRARY = Cursed.REG.blockItem(
		"msr_arbitrary",
		MSRArbitraryBlock::new,
		CursedBlocks::msrProperties,
		(block, itemProperties) -> new MSRBlockItem(block, itemProperties, false, false)
	).bakedBy(MSRArbitraryModel.Family::new);
	public static final Reg.Handle<MSRDirectionalBlock> MSR_EJECTOR = Cursed.REG.blockItem(
		"msr_ejector",
		properties -> new MSRDirectionalBlock(properties, MSRDirectionalBlock.Kind.EJECTOR),
		CursedBlocks::msrProperties,
		(block, itemProperties) -> new MSRBlockItem(block, itemProperties, false, true)
	).afterRegistration(RadiationSystemNT::markRadResistant);
	/**
	 * Uses MSRBlockItem with the same flags as the plug. Its block properties are its own, though:
	 * hardness 24, resistance 165 and metal sound. It is marked radiation resistant after
	 * registration.
	 */
	public static final Reg.Handle<Block> LWR_REFLECTOR = Cursed.REG.blockItem(
		"lwr_reflector",
		Block::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(24.0F,165.0F)
			.sound(SoundType.METAL)
			.requiresCorrectToolForDrops(),
		(block, itemProperties) -> new MSRBlockItem(block, itemProperties, false, true)
	).afterRegistration(RadiationSystemNT::markRadResistant);

	/**
	 * Hardness 5 and resistance 6. MixingVatBlockItem supplies the item, and MixingVatModel.Family
	 * bakes the model.
	 */
	public static final Reg.Handle<MixingVatBlock> MIXINGVAT = Cursed.REG.blockItem(
		"mixingvat",
		MixingVatBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,6.0F)
			.noOcclusion()
			.requiresCorrectToolForDrops(),
		MixingVatBlockItem::new
	).bakedBy(MixingVatModel.Family::new);

	/**
	 * Hardness 5 and resistance 60. The tank's plain cell below uses the same pair, so cells and
	 * tank resist blasts equally.
	 */
	public static final Reg.Handle<FFTankBlock> FF_TANK = Cursed.REG.blockItem(
		"ff_tank",
		FFTankBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,60.0F)
			.noOcclusion()
			.requiresCorrectToolForDrops(),
		FFTankBlockItem::new
	).bakedBy(FFTankModel.Family::new);
	public static final Reg.Handle<MultiblockCellBlock> MULTIBLOCK_CELL_FF_TANK = ModBlocks.addonPlainCell(Cursed.REG, "multiblock_cell_ff_tank", CellBuckets.Plain.of(5.0f, 60.0f, MapColor.METAL));

	/**
	 * dfcBlock passes the kind to DfcMachineBlock and picks the matching DfcModelParts kind for
	 * the conditional model.
	 */
	public static final Reg.Handle<DfcMachineBlock> DFC_REINFORCED = dfcBlock("dfc_reinforced",DfcMachineBlock.Kind.REINFORCED,"receiver");
	public static final Reg.Handle<DfcMachineBlock> DFC_EXCHANGER = dfcBlock("dfc_exchanger",DfcMachineBlock.Kind.EXCHANGER,"exchanger");
	public static final Reg.Handle<DfcMachineBlock> DFC_CEMITTER = dfcBlock("dfc_cemitter",DfcMachineBlock.Kind.CREATIVE,"emitter");
	public static final Reg.Handle<DfcMachineBlock> DFC_PULSER = dfcBlock("dfc_pulser",DfcMachineBlock.Kind.PULSER,"detonator");

	/**
	 * Hardness 5 and resistance 6, with no occlusion.
	 */
	public static final Reg.Handle<RackBlock> SELLACITY_RACK = Cursed.REG.blockItem(
		"sellacity_rack",
		RackBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,6.0F)
			.noOcclusion()
			.requiresCorrectToolForDrops()
	);
	/**
	 * Strength 0.1 makes it break almost at once. It has wool sound, lava can ignite it, and it
	 * has no collision or occlusion. BroofBlockItem supplies the item.
	 */
	public static final Reg.Handle<BroofBlock> BROOF = Cursed.REG.blockItem(
		"broof",
		BroofBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.WOOL)
			.strength(.1f,.1f)
			.sound(SoundType.WOOL)
			.ignitedByLava()
			.noOcclusion()
			.noCollision(),
		BroofBlockItem::new
	);
	/**
	 * Light level is 15 while LIT is true and 0 otherwise. Hardness 5, resistance 6.
	 */
	public static final Reg.Handle<FluorescentLightBlock> LIGHT_UNLIT = Cursed.REG.blockItem(
		"light_unlit",
		FluorescentLightBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,6.0F)
			.requiresCorrectToolForDrops()
			.noOcclusion()
			.lightLevel(state -> state.getValue(FluorescentLightBlock.LIT)?15:0)
	);
	/**
	 * Behaves as air with no collision, occlusion or loot. It is replaceable, so any placement
	 * overwrites it. It always gives light level 15.
	 */
	public static final Reg.Handle<LightEmitterBlock> LIGHT_EMITTER = Cursed.REG.blockItem(
		"light_emitter",
		LightEmitterBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.air()
			.noCollision()
			.noOcclusion()
			.replaceable()
			.noLootTable()
			.mapColor(MapColor.NONE)
			.lightLevel(state -> 15)
	);
	/**
	 * Both wreck blocks use pwrWreckProperties, which removes their loot table. They differ only
	 * in their block class and in the stone or metal sound passed in.
	 */
	public static final Reg.Handle<PWRWreckBlock.Stone> LWRWRECK_STONE = Cursed.REG.blockItem("lwrwreck_stone",PWRWreckBlock.Stone::new,() -> pwrWreckProperties(SoundType.STONE))
		.bakedBy(PWRWreckModel.Family::new);
	public static final Reg.Handle<PWRWreckBlock.Metal> LWRWRECK_METAL = Cursed.REG.blockItem("lwrwreck_metal",PWRWreckBlock.Metal::new,() -> pwrWreckProperties(SoundType.METAL))
		.bakedBy(PWRWreckModel.Family::new);
	/**
	 * Hardness 5 and resistance 5, metal sound. The spawn predicate always returns false, so no
	 * mob spawns on a component.
	 */
	public static final Reg.Handle<APRComponentBlock> APR_COMPONENT = Cursed.REG.blockItem(
		"apr_component",
		APRComponentBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,5.0F)
			.sound(SoundType.METAL)
			.requiresCorrectToolForDrops()
			.isValidSpawn((_,_,_,_)->false),
		APRComponentBlockItem::new
	);
	/**
	 * Hardness 15 and resistance 96. Its plain cell below takes its buckets from
	 * CursedCellBuckets.SOL_BLASTER instead of an inline Plain.of.
	 */
	public static final Reg.Handle<SolBlasterBlock> SOL_BLASTER = Cursed.REG.blockItem(
		"sol_blaster",
		SolBlasterBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(15.0F,96.0F)
			.requiresCorrectToolForDrops()
			.noOcclusion(),
		SolBlasterBlockItem::new
	).bakedBy(SolBlasterModel.Family::new);
	public static final Reg.Handle<MultiblockCellBlock> MULTIBLOCK_CELL_SOL_BLASTER = ModBlocks.addonPlainCell(Cursed.REG, "multiblock_cell_sol_blaster", CursedCellBuckets.SOL_BLASTER);
	/**
	 * The cell's 5 hardness and 18 resistance match APR_CORE, which is registered right after it.
	 */
	public static final Reg.Handle<MultiblockCellBlock> APR_CORE_CELL = ModBlocks.addonPlainCell(Cursed.REG, "apr_core_cell", CellBuckets.Plain.of(5.0f, 18.0f, MapColor.METAL));
	public static final Reg.Handle<APRCoreBlock> APR_CORE = Cursed.REG.blockItem(
		"apr_core",
		APRCoreBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,18.0F)
			.sound(SoundType.STONE)
			.noOcclusion()
			.requiresCorrectToolForDrops(),
		APRCoreBlockItem::new
	);
	/**
	 * Port and outlet use the same hardness 5, resistance 5 and metal sound. Only the block class
	 * differs.
	 */
	public static final Reg.Handle<APRFluidIOBlock> APR_PORT = Cursed.REG.blockItem(
		"apr_port",
		APRFluidIOBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,5.0F)
			.sound(SoundType.METAL)
			.requiresCorrectToolForDrops()
	);
	public static final Reg.Handle<APRPowerOutletBlock> APR_OUTLET = Cursed.REG.blockItem(
		"apr_outlet",
		APRPowerOutletBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,5.0F)
			.sound(SoundType.METAL)
			.requiresCorrectToolForDrops()
	);

	/**
	 * channel(false) registers rbmk_rod_realersim with hardness 15. channel(true) registers the
	 * _mod id with hardness 5. Both use resistance 60.
	 */
	public static final Reg.Handle<CursedRealerSimBlock> RBMK_ROD_REALERSIM = channel(false);
	public static final Reg.Handle<CursedRealerSimBlock> RBMK_ROD_REALERSIM_MOD = channel(true);

	/**
	 * The power port is the one turbine block that does not go through
	 * ModularTurbines.declaration. It is built with its own properties in powerPort().
	 */
	public static final Reg.Handle<TurbinePowerPortBlock> MODULAR_TURBINE_PORT = powerPort();
	/**
	 * core() registers the turbine core through ModularTurbines.declaration with
	 * TurbinePart.core().
	 */
	public static final Reg.Handle<TurbineCoreBlock> MODULAR_TURBINE_CORE = core();
	/**
	 * component() gives each turbine part its own id and TurbinePart. Blades come in sizes 2, 3,
	 * 5, 7 and 9, once for each of the four skins.
	 */
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_SHAFT = component("modular_turbine_shaft",TurbinePart.shaft());
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_2X2_BLADES = component("modular_turbine_2x2_blades",TurbinePart.blades(2,TurbinePart.Skin.DEFAULT));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_BLADES = component("modular_turbine_3x3_blades",TurbinePart.blades(3,TurbinePart.Skin.DEFAULT));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_5X5_BLADES = component("modular_turbine_5x5_blades",TurbinePart.blades(5,TurbinePart.Skin.DEFAULT));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_7X7_BLADES = component("modular_turbine_7x7_blades",TurbinePart.blades(7,TurbinePart.Skin.DEFAULT));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_9X9_BLADES = component("modular_turbine_9x9_blades",TurbinePart.blades(9,TurbinePart.Skin.DEFAULT));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_2X2_BLADES_GLASS = component("modular_turbine_2x2_blades_glass",TurbinePart.blades(2,TurbinePart.Skin.GLASS));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_BLADES_GLASS = component("modular_turbine_3x3_blades_glass",TurbinePart.blades(3,TurbinePart.Skin.GLASS));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_5X5_BLADES_GLASS = component("modular_turbine_5x5_blades_glass",TurbinePart.blades(5,TurbinePart.Skin.GLASS));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_7X7_BLADES_GLASS = component("modular_turbine_7x7_blades_glass",TurbinePart.blades(7,TurbinePart.Skin.GLASS));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_9X9_BLADES_GLASS = component("modular_turbine_9x9_blades_glass",TurbinePart.blades(9,TurbinePart.Skin.GLASS));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_2X2_BLADES_SMOOTH = component("modular_turbine_2x2_blades_smooth",TurbinePart.blades(2,TurbinePart.Skin.SMOOTH));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_BLADES_SMOOTH = component("modular_turbine_3x3_blades_smooth",TurbinePart.blades(3,TurbinePart.Skin.SMOOTH));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_5X5_BLADES_SMOOTH = component("modular_turbine_5x5_blades_smooth",TurbinePart.blades(5,TurbinePart.Skin.SMOOTH));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_7X7_BLADES_SMOOTH = component("modular_turbine_7x7_blades_smooth",TurbinePart.blades(7,TurbinePart.Skin.SMOOTH));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_9X9_BLADES_SMOOTH = component("modular_turbine_9x9_blades_smooth",TurbinePart.blades(9,TurbinePart.Skin.SMOOTH));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_2X2_BLADES_GLASS_SMOOTH = component("modular_turbine_2x2_blades_glass_smooth",TurbinePart.blades(2,TurbinePart.Skin.GLASS_SMOOTH));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_BLADES_GLASS_SMOOTH = component("modular_turbine_3x3_blades_glass_smooth",TurbinePart.blades(3,TurbinePart.Skin.GLASS_SMOOTH));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_5X5_BLADES_GLASS_SMOOTH = component("modular_turbine_5x5_blades_glass_smooth",TurbinePart.blades(5,TurbinePart.Skin.GLASS_SMOOTH));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_7X7_BLADES_GLASS_SMOOTH = component("modular_turbine_7x7_blades_glass_smooth",TurbinePart.blades(7,TurbinePart.Skin.GLASS_SMOOTH));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_9X9_BLADES_GLASS_SMOOTH = component("modular_turbine_9x9_blades_glass_smooth",TurbinePart.blades(9,TurbinePart.Skin.GLASS_SMOOTH));
	/**
	 * Separators start at size 3, so there is no 2x2 separator.
	 */
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_SEPARATOR = component("modular_turbine_3x3_separator",TurbinePart.separator(3));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_5X5_SEPARATOR = component("modular_turbine_5x5_separator",TurbinePart.separator(5));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_7X7_SEPARATOR = component("modular_turbine_7x7_separator",TurbinePart.separator(7));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_9X9_SEPARATOR = component("modular_turbine_9x9_separator",TurbinePart.separator(9));
	/**
	 * fluidPort() keeps the position on the block, but only INLINE changes the TurbinePart. A TOP
	 * and a SIDE port of the same size therefore get equal port descriptors.
	 */
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_PORT_TOP = fluidPort("modular_turbine_3x3_port_top",3, TurbineFluidPortBlock.Position.TOP);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_5X5_PORT_TOP = fluidPort("modular_turbine_5x5_port_top",5, TurbineFluidPortBlock.Position.TOP);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_7X7_PORT_TOP = fluidPort("modular_turbine_7x7_port_top",7, TurbineFluidPortBlock.Position.TOP);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_9X9_PORT_TOP = fluidPort("modular_turbine_9x9_port_top",9, TurbineFluidPortBlock.Position.TOP);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_PORT_SIDE = fluidPort("modular_turbine_3x3_port_side",3, TurbineFluidPortBlock.Position.SIDE);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_5X5_PORT_SIDE = fluidPort("modular_turbine_5x5_port_side",5, TurbineFluidPortBlock.Position.SIDE);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_7X7_PORT_SIDE = fluidPort("modular_turbine_7x7_port_side",7, TurbineFluidPortBlock.Position.SIDE);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_9X9_PORT_SIDE = fluidPort("modular_turbine_9x9_port_side",9, TurbineFluidPortBlock.Position.SIDE);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_PORT_INLINE = fluidPort("modular_turbine_3x3_port_inline",3, TurbineFluidPortBlock.Position.INLINE);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_5X5_PORT_INLINE = fluidPort("modular_turbine_5x5_port_inline",5, TurbineFluidPortBlock.Position.INLINE);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_7X7_PORT_INLINE = fluidPort("modular_turbine_7x7_port_inline",7, TurbineFluidPortBlock.Position.INLINE);
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_9X9_PORT_INLINE = fluidPort("modular_turbine_9x9_port_inline",9, TurbineFluidPortBlock.Position.INLINE);
	/**
	 * Flywheels cover every size from 2 to 9 in the same steps as the blades.
	 */
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_2X2_FLYWHEEL = component("modular_turbine_2x2_flywheel",TurbinePart.flywheel(2));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_FLYWHEEL = component("modular_turbine_3x3_flywheel",TurbinePart.flywheel(3));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_5X5_FLYWHEEL = component("modular_turbine_5x5_flywheel",TurbinePart.flywheel(5));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_7X7_FLYWHEEL = component("modular_turbine_7x7_flywheel",TurbinePart.flywheel(7));
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_9X9_FLYWHEEL = component("modular_turbine_9x9_flywheel",TurbinePart.flywheel(9));
	/**
	 * TurbinePart.generator() takes no size argument, unlike the sized parts above.
	 */
	public static final Reg.Handle<TurbineComponentBlock> MODULAR_TURBINE_3X3_GENERATOR = component("modular_turbine_3x3_generator",TurbinePart.generator());

	/**
	 * Lists all 45 turbine handles: port, core and shaft; twenty blades; four separators; twelve
	 * fluid ports; five flywheels; and one generator. Like the other lists here, it must stay
	 * below every field it names.
	 */
	public static final List<Reg.Handle<? extends Block>> MODULAR_TURBINES = List.of(
		MODULAR_TURBINE_PORT,
		MODULAR_TURBINE_CORE,
		MODULAR_TURBINE_SHAFT,
		MODULAR_TURBINE_2X2_BLADES,
		MODULAR_TURBINE_3X3_BLADES,
		MODULAR_TURBINE_5X5_BLADES,
		MODULAR_TURBINE_7X7_BLADES,
		MODULAR_TURBINE_9X9_BLADES,
		MODULAR_TURBINE_2X2_BLADES_GLASS,
		MODULAR_TURBINE_3X3_BLADES_GLASS,
		MODULAR_TURBINE_5X5_BLADES_GLASS,
		MODULAR_TURBINE_7X7_BLADES_GLASS,
		MODULAR_TURBINE_9X9_BLADES_GLASS,
		MODULAR_TURBINE_2X2_BLADES_SMOOTH,
		MODULAR_TURBINE_3X3_BLADES_SMOOTH,
		MODULAR_TURBINE_5X5_BLADES_SMOOTH,
		MODULAR_TURBINE_7X7_BLADES_SMOOTH,
		MODULAR_TURBINE_9X9_BLADES_SMOOTH,
		MODULAR_TURBINE_2X2_BLADES_GLASS_SMOOTH,
		MODULAR_TURBINE_3X3_BLADES_GLASS_SMOOTH,
		MODULAR_TURBINE_5X5_BLADES_GLASS_SMOOTH,
		MODULAR_TURBINE_7X7_BLADES_GLASS_SMOOTH,
		MODULAR_TURBINE_9X9_BLADES_GLASS_SMOOTH,
		MODULAR_TURBINE_3X3_SEPARATOR,
		MODULAR_TURBINE_5X5_SEPARATOR,
		MODULAR_TURBINE_7X7_SEPARATOR,
		MODULAR_TURBINE_9X9_SEPARATOR,
		MODULAR_TURBINE_3X3_PORT_TOP,
		MODULAR_TURBINE_5X5_PORT_TOP,
		MODULAR_TURBINE_7X7_PORT_TOP,
		MODULAR_TURBINE_9X9_PORT_TOP,
		MODULAR_TURBINE_3X3_PORT_SIDE,
		MODULAR_TURBINE_5X5_PORT_SIDE,
		MODULAR_TURBINE_7X7_PORT_SIDE,
		MODULAR_TURBINE_9X9_PORT_SIDE,
		MODULAR_TURBINE_3X3_PORT_INLINE,
		MODULAR_TURBINE_5X5_PORT_INLINE,
		MODULAR_TURBINE_7X7_PORT_INLINE,
		MODULAR_TURBINE_9X9_PORT_INLINE,
		MODULAR_TURBINE_2X2_FLYWHEEL,
		MODULAR_TURBINE_3X3_FLYWHEEL,
		MODULAR_TURBINE_5X5_FLYWHEEL,
		MODULAR_TURBINE_7X7_FLYWHEEL,
		MODULAR_TURBINE_9X9_FLYWHEEL,
		MODULAR_TURBINE_3X3_GENERATOR
	);
	/**
	 * Plain cell for the turbine, with hardness 5 and resistance 30.
	 */
	public static final Reg.Handle<MultiblockCellBlock> MULTIBLOCK_CELL_MODULAR_TURBINE = ModBlocks.addonPlainCell(Cursed.REG, "multiblock_cell_modular_turbine", CellBuckets.Plain.of(5.0f, 30.0f, MapColor.METAL));

	/**
	 * Heater and boiler share heatConsumerProperties and HeatConsumerBlockItem, so their hardness
	 * and item behaviour change together.
	 */
	public static final Reg.Handle<RTGHeaterBlock> HEATER_RT = Cursed.REG.blockItem(
		"heater_rt",
		RTGHeaterBlock::new,
		CursedBlocks::heatConsumerProperties,
		HeatConsumerBlockItem::new
	);
	public static final Reg.Handle<HPBoilerBlock> HP_BOILER = Cursed.REG.blockItem(
		"hp_boiler",
		HPBoilerBlock::new,
		CursedBlocks::heatConsumerProperties,
		HeatConsumerBlockItem::new
	);
	/**
	 * Hardness 5 and resistance 6, no occlusion. CoolantHeatexBlockItem supplies the item.
	 */
	public static final Reg.Handle<CoolantHeatexBlock> COOLANT_HEATEX = Cursed.REG.blockItem(
		"coolant_heatex",
		CoolantHeatexBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,6.0F)
			.noOcclusion()
			.requiresCorrectToolForDrops(),
		CoolantHeatexBlockItem::new
	);
	/**
	 * Light level is 15 while LIT is true and 0 otherwise. Hardness 5, resistance 10.
	 */
	public static final Reg.Handle<RTGBlastFurnaceBlock> MACHINE_DIFURNACE_RTG = Cursed.REG.blockItem(
		"machine_difurnace_rtg",
		RTGBlastFurnaceBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,10.0F)
			.requiresCorrectToolForDrops()
			.lightLevel(state -> state.getValue(RTGBlastFurnaceBlock.LIT)?15:0)
	);

	/**
	 * Hardness 24 and resistance 165. It is marked radiation resistant after registration, and
	 * PWRBasicItem supplies the item.
	 */
	public static final Reg.Handle<Block> LWR_CASING = Cursed.REG.blockItem(
		"lwr_casing",
		Block::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(24.0F,165.0F)
			.sound(SoundType.STONE)
			.requiresCorrectToolForDrops(),
		PWRBasicItem::new
	).afterRegistration(RadiationSystemNT::markRadResistant);
	/**
	 * part() gives each passive kind hardness 8 and resistance 27. EXCHANGER gets the metal sound,
	 * while CHANNEL and CONDUCTOR get the shared tube sound.
	 */
	public static final Reg.Handle<PWRPassiveBlock> LWR_CHANNEL = part("lwr_channel", "tile.lwr_channel.name", PWRPassiveBlock.Kind.CHANNEL);
	public static final Reg.Handle<PWRPassiveBlock> REACTOR_CONDUCTOR = part("reactor_conductor", "tile.lwr_conductor.name", PWRPassiveBlock.Kind.CONDUCTOR);
	public static final Reg.Handle<PWRPassiveBlock> LWR_EXCHANGER = part("lwr_exchanger", "tile.lwr_exchanger.name", PWRPassiveBlock.Kind.EXCHANGER);
	/**
	 * Hardness 275 and resistance 165, far harder to mine than the casing. It is marked radiation
	 * resistant.
	 */
	public static final Reg.Handle<PWRPortBlock> LWR_PORT = Cursed.REG.blockItem(
		"lwr_port",
		PWRPortBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(275.0F,165.0F)
			.sound(SoundType.STONE)
			.requiresCorrectToolForDrops(),
		PWRBasicItem::new
	).afterRegistration(RadiationSystemNT::markRadResistant);
	/**
	 * lwr_element is the modern element, with hardness 8 and resistance 27. The two
	 * reactor_element entries are classic, with hardness 5 and resistance 6.
	 */
	public static final Reg.Handle<PWRFuelBlock> LWR_ELEMENT = fuel("lwr_element", true, "cytavo:block/pwr/pwr_fuel_side", "cytavo:block/pwr/pwr_fuel_top");
	public static final Reg.Handle<PWRFuelBlock> REACTOR_ELEMENT = fuel("reactor_element", false, "cytavo:block/reactor_element_side", "cytavo:block/reactor_element_top");
	public static final Reg.Handle<PWRFuelBlock> REACTOR_ELEMENT_BLANK = fuel("reactor_element_blank", false, "cytavo:block/reactor_element_base", "cytavo:block/reactor_element_top");
	/**
	 * lwr_control takes the modern strengths and the PWRControlBlock flag set to true.
	 * reactor_control takes the classic ones.
	 */
	public static final Reg.Handle<PWRControlBlock> LWR_CONTROL = control("lwr_control", true);
	public static final Reg.Handle<PWRControlBlock> REACTOR_CONTROL = control("reactor_control", false);
	/**
	 * pwrPeripheralPart gives all three peripherals hardness 275 and resistance 165, and marks
	 * each radiation resistant. Only the kind differs.
	 */
	public static final Reg.Handle<PWRPeripheralBlock> LWR_SIGNAL = pwrPeripheralPart("lwr_signal", PWRPeripheralBlock.Kind.COMPUTER, "cytavo:block/pwr/pwr_control_port");
	public static final Reg.Handle<PWRPeripheralBlock> LWR_OCCS_IN = pwrPeripheralPart("lwr_occs_in", PWRPeripheralBlock.Kind.INLET, "cytavo:block/pwr/pwr_occs_in");
	public static final Reg.Handle<PWRPeripheralBlock> LWR_OCCS_OUT = pwrPeripheralPart("lwr_occs_out", PWRPeripheralBlock.Kind.OUTLET, "cytavo:block/pwr/pwr_occs_out");
	/**
	 * terminal() takes hardness and resistance from its arguments. lwr_terminal uses 275 and 165,
	 * and both hatches use 5 and 96. All three are marked radiation resistant.
	 */
	public static final Reg.Handle<PWRTerminalBlock> LWR_TERMINAL = terminal("lwr_terminal", "cytavo:block/pwr/pwr_controller", "cytavo:block/pwr/pwr_casing_blank", 275F, 165F);
	public static final Reg.Handle<PWRTerminalBlock> REACTOR_HATCH = terminal("reactor_hatch", "cytavo:block/pwr/reactor_hatch", "hbm:block/brick_concrete", 5F, 96F);
	public static final Reg.Handle<PWRTerminalBlock> REACTOR_HATCH_ALT = terminal("reactor_hatch_alt", "cytavo:block/pwr/reactor_hatch_alt", "hbm:block/brick_concrete", 5F, 96F);

	/**
	 * Hardness 50 and resistance 3.6E10. It never conducts redstone.
	 */
	public static final Reg.Handle<RBMKSmokeBlock> PRIBRIS_SMOKE = Cursed.REG.blockItem(
		"pribris_smoke",
		RBMKSmokeBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(50.0F,3.6E10F)
			.requiresCorrectToolForDrops()
			.noOcclusion()
			.isRedstoneConductor((_, _, _)->false)
	);

	/**
	 * AMS base and both drivers share amsProperties and AMSBlockItem. The drivers differ only in
	 * the emitter flag.
	 */
	public static final Reg.Handle<AMSBaseBlock> AMS_BASE = Cursed.REG.blockItem("ams_base", AMSBaseBlock::new, CursedBlocks::amsProperties, AMSBlockItem::new);
	public static final Reg.Handle<AMSDriverBlock> AMS_EMITTER = driver("ams_emitter", true, "Circle");
	public static final Reg.Handle<AMSDriverBlock> AMS_LIMITER = driver("ams_limiter", false, "Cube.001_Cube.002");
	/**
	 * Strength 0 for both values, so it breaks instantly. It uses the same DescBlockItem class as
	 * the meteor diverter, with 8 in place of 2.
	 */
	public static final Reg.Handle<SlopBlock> SLOP_REACTOR = Cursed.REG.blockItem(
		"slop_reactor",
		SlopBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(0F,0F)
			.sound(SoundType.STONE)
			.requiresCorrectToolForDrops(),
		(block, properties) -> new DescBlockItem(block, properties, 8)
	);
	/**
	 * Hardness 5 and resistance 3600. never() handles the redundant three-argument predicates,
	 * while the view-blocking slot is given a four-parameter lambda.
	 */
	public static final Reg.Handle<NukeChudBlock> NUKE_CHUD = Cursed.REG.blockItem(
		"nuke_chud",
		NukeChudBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,3600.0F)
			.noOcclusion()
			.requiresCorrectToolForDrops()
			.isRedstoneConductor(CursedBlocks::never)
			.isSuffocating(CursedBlocks::never)
			.isViewBlocking((_,_,_,_)->false),
		(block, properties) -> new DescBlockItem(block, properties, 2, DescBlockItem.Desc.PLAIN)
	);

	/**
	 * Pulley, shaft and buffer share elevatorProperties with the two floor blocks below, so all
	 * five have the same strength and spawn rule.
	 */
	public static final Reg.Handle<ElevatorPulleyBlock> ELEVATOR_PULLEY = Cursed.REG.blockItem(
		"elevator_pulley",
		ElevatorPulleyBlock::new,
		CursedBlocks::elevatorProperties
	);
	public static final Reg.Handle<ElevatorShaftBlock> ELEVATOR_SHAFT = Cursed.REG.blockItem(
		"elevator_shaft",
		ElevatorShaftBlock::new,
		CursedBlocks::elevatorProperties
	);
	public static final Reg.Handle<ElevatorBufferBlock> ELEVATOR_BUFFER = Cursed.REG.blockItem(
		"elevator_buffer",
		ElevatorBufferBlock::new,
		CursedBlocks::elevatorProperties
	);
	/**
	 * floor() passes the skylift flag straight to ElevatorFloorBlock. Only skyliftfloor passes
	 * true.
	 */
	public static final Reg.Handle<ElevatorFloorBlock> ELEVATOR_S6FLOOR = floor("elevator_s6floor", false);
	public static final Reg.Handle<ElevatorFloorBlock> ELEVATOR_SKYLIFTFLOOR = floor("elevator_skyliftfloor", true);

	/**
	 * Like LIGHT_EMITTER, it behaves as replaceable air with no loot and a constant light level of
	 * 15, but it sets no map colour.
	 */
	public static final Reg.Handle<ElevatorLightBlock> ELEVATOR_LIGHT = Cursed.REG.blockItem(
		"elevator_light",
		ElevatorLightBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.air()
			.replaceable()
			.noCollision()
			.noOcclusion()
			.noLootTable()
			.lightLevel(state -> 15)
	);
	/**
	 * Hardness 0.1 and resistance 6, with the pipe sound.
	 */
	public static final Reg.Handle<RegexFilterBlock> REGEX_FILTER = Cursed.REG.blockItem(
		"regex_filter",
		RegexFilterBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(0.1F,6.0F)
			.sound(ModSoundTypes.PIPE)
			.noOcclusion()
			.requiresCorrectToolForDrops()
	);
	/**
	 * Hardness 150 and resistance 8100, with a dynamic shape and forced solid. The predicate
	 * passed to markRadResistant makes the door radiation resistant only while OPEN is false, so
	 * opening it lets radiation through.
	 */
	public static final Reg.Handle<ReactorDoorBlock> REACTOR_DOOR = Cursed.REG.blockItem(
		"reactor_door",
		ReactorDoorBlock::new,
		() -> BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(150F,8100F)
			.noOcclusion()
			.dynamicShape()
			.forceSolidOn()
			.requiresCorrectToolForDrops(),
		ReactorDoorContent.Item::new
	).afterRegistration(block->RadiationSystemNT.markRadResistant(block,state->!state.getValue(GenericDoorBlock.OPEN))).bakedBy(ReactorDoorModel::new);
	/**
	 * The plain cell and the geometry cell below both take their buckets from
	 * CursedCellBuckets.REACTOR_DOOR, so they stay consistent with each other.
	 */
	public static final Reg.Handle<MultiblockCellBlock> MULTIBLOCK_CELL_REACTOR_DOOR = ModBlocks.addonPlainCell(Cursed.REG, "multiblock_cell_reactor_door", CursedCellBuckets.REACTOR_DOOR.traits(0,true));
	public static final RegistryHandle<MultiblockGeometryCellBlock> MULTIBLOCK_GEOMETRY_CELL_DOOR_SEALED_H150_R8100_M44 = ModBlocks.addonGeometryCell(Cursed.REG, CellBuckets.addAddonGeometry(GeometryCellPartition.DOOR_SEALED, CursedCellBuckets.REACTOR_DOOR, 2));

	/**
	 * door() gives both crimson doors the same properties and rule. They differ only in the
	 * CrimsonDoors type given to CursedDoorBlock.
	 */
	public static final Reg.Handle<CursedDoorBlock> CRIMSON_DOOR_SMALL = door("crimson_door_small",CrimsonDoors.SMALL);
	public static final Reg.Handle<CursedDoorBlock> CRIMSON_DOOR_LARGE = door("crimson_door_large",CrimsonDoors.LARGE);
	/**
	 * The crimson doors' plain cell and geometry cell share CursedCellBuckets.CRIMSON_DOOR.
	 */
	public static final Reg.Handle<MultiblockCellBlock> MULTIBLOCK_CELL_CRIMSON_DOOR = ModBlocks.addonPlainCell(Cursed.REG, "multiblock_cell_crimson_door", CursedCellBuckets.CRIMSON_DOOR.traits(0,true));
	public static final RegistryHandle<MultiblockGeometryCellBlock> MULTIBLOCK_GEOMETRY_CELL_DOOR_SEALED_H150_R81000_M45 = ModBlocks.addonGeometryCell(Cursed.REG, CellBuckets.addAddonGeometry(GeometryCellPartition.DOOR_SEALED, CursedCellBuckets.CRIMSON_DOOR, 6));

	/**
	 * Copies every property of the vanilla oak door. PinkDoorItem supplies the item.
	 */
	public static final Reg.Handle<PinkDoorBlock> DOOR_FUCKOFF = Cursed.REG.blockItem(
		"door_fuckoff",
		PinkDoorBlock::new,
		() -> BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_DOOR),
		PinkDoorItem::new
	);

	/**
	 * Registers a turbine block and passes it to ModularTurbines.declaration together with its id
	 * and TurbinePart. That method's result becomes the field's handle, and
	 * ModularTurbines.properties builds the block properties.
	 */
	private static Reg.Handle<TurbineComponentBlock> component(String name, TurbinePart part) {
		return ModularTurbines.declaration(Cursed.REG.blockItem(
			name,
			properties -> new TurbineComponentBlock(part,properties),
			ModularTurbines::properties
		), name, part);
	}
	/**
	 * Gives the block both size and position, but reduces the position to a boolean for
	 * TurbinePart.port. The boolean is true only for INLINE.
	 */
	private static Reg.Handle<TurbineComponentBlock> fluidPort(String name, int size, TurbineFluidPortBlock.Position position) {
		return ModularTurbines.declaration(Cursed.REG.blockItem(
			name,
			properties -> new TurbineFluidPortBlock(size,position,properties),
			ModularTurbines::properties
		), name, TurbinePart.port(size,position==TurbineFluidPortBlock.Position.INLINE));
	}
	/**
	 * Registers the core under a fixed id and declares it with TurbinePart.core(), using the
	 * shared turbine properties.
	 */
	private static Reg.Handle<TurbineCoreBlock> core() {
		return ModularTurbines.declaration(Cursed.REG.blockItem(
			"modular_turbine_core",
			TurbineCoreBlock::new,
			ModularTurbines::properties
		), "modular_turbine_core", TurbinePart.core());
	}
	/**
	 * Registers the port with its own builder: hardness 5, resistance 6. It is not passed to
	 * ModularTurbines.declaration.
	 */
	private static Reg.Handle<TurbinePowerPortBlock> powerPort() {
		return Cursed.REG.blockItem(
			"modular_turbine_port",
			TurbinePowerPortBlock::new,
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(5.0F,6.0F)
				.requiresCorrectToolForDrops()
		);
	}
	/**
	 * Always returns false. Its signature matches the three-argument state predicates, so it can
	 * stand in for them as a method reference.
	 */
	private static boolean never(BlockState state, BlockGetter level, BlockPos pos) {
		return false;
	}
	/**
	 * Both doors get hardness 150 and resistance 81000. Each is marked radiation resistant only
	 * while OPEN is false, and DoorModel bakes its shape.
	 */
	private static Reg.Handle<CursedDoorBlock> door(String name, CrimsonDoors.Crimson type) {
		return Cursed.REG.blockItem(
			name,
			properties -> new CursedDoorBlock(properties,type),
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(150F,81000F)
				.noOcclusion()
				.dynamicShape()
				.forceSolidOn()
				.requiresCorrectToolForDrops()
		)
			.afterRegistration(block->RadiationSystemNT.markRadResistant(block,state->!state.getValue(GenericDoorBlock.OPEN)))
			.bakedBy(DoorModel::new);
	}
	/**
	 * The check of radResistant runs inside the afterRegistration callback, so every brick gets
	 * the callback but only those passed true are marked. For example, bricks("_mossy", "mossy",
	 * true) registers brick_concrete_dark_mossy and marks it.
	 */
	private static Reg.Handle<Block> bricks(String suffix, String variant, boolean radResistant) {
		return Cursed.REG.blockItem(
			"brick_concrete_dark" + suffix,
			Block::new,
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.STONE)
				.strength(15.0F,96.0F)
				.sound(SoundType.STONE)
				.requiresCorrectToolForDrops(),
			BlastInfoBlockItem::new
		).afterRegistration(it -> { if (radResistant) RadiationSystemNT.markRadResistant(it); });
	}
	/**
	 * Builds one block per pair in nested loops and returns them in a fixed order. All pairs for
	 * the first material come first, then those for the second, and so on.
	 */
	private static List<CursedBuildingBlocks.Mixed> createMixed() {
		var blocks = new ArrayList<CursedBuildingBlocks.Mixed>();
		var materials = CursedMixedMaterials.ALL;
		// one block for every unordered pair of distinct materials
		for (var i = 0; i < materials.size()-1; i++) {
			// Starting the inner loop at i+1 means no material pairs with itself, and each pair
			// appears once with the earlier material first. With four materials this gives 3+2+1 =
			// 6 blocks, and with one or none it gives an empty list.
			for (var c = i+1; c < materials.size(); c++) {
				var a = materials.get(i);
				var b = materials.get(c);
				// The id joins the two aliases in list order after a double underscore. For
				// example, aliases "x" and "y" give concrete__mixed_x_y.
				var name = "concrete__mixed_"+a.alias()+"_"+b.alias();
				var modelPath = "cytavo:block/building/mixed/"+name;
				var textureA = "cytavo:block/building/mixed/"+a.texture();
				var textureB = "cytavo:block/building/mixed/"+b.texture();
				var ref = Cursed.REG.blockItem(
					name,
					MixedConcreteBlock::new,
					() -> BlockBehaviour.Properties
						.of()
						.mapColor(MapColor.STONE)
						.strength(15.0f,84.0f)
						.sound(SoundType.STONE)
						.requiresCorrectToolForDrops(),
					BlastInfoBlockItem::new
				);
				// Keeps both materials with the handle, so code reading MIXED can tell which pair
				// a block stands for without parsing its id.
				blocks.add(new CursedBuildingBlocks.Mixed(a,b,ref));
			}
		}
		// Returns an unmodifiable copy, so the public MIXED list cannot be changed after class
		// initialization.
		return List.copyOf(blocks);
	}
	private static Reg.Handle<Block> cleanPanel(String id, String model, String key) {
		return Cursed.REG.blockItem(
			id,
			Block::new,
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(5.0F,6.0F)
				.sound(SoundType.STONE)
				.requiresCorrectToolForDrops()
		);
	}
	/**
	 * Registers a CursedDigammaBuildingBlock with hardness 15, resistance 3.9E6, random ticks and
	 * CursedBuildingBlastInfoItem.
	 */
	private static Reg.Handle<CursedDigammaBuildingBlock> digamma(String id) {
		return Cursed.REG.blockItem(
			id,
			CursedDigammaBuildingBlock::new,
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(15F,3.9E6F)
				.sound(SoundType.STONE)
				.randomTicks()
				.requiresCorrectToolForDrops(),
			CursedBuildingBlastInfoItem::new
		);
	}
	/**
	 * Index 0 leaves out the index part of the path. For example, texture(2, 0) gives
	 * "cytavo:block/digamma/sellafield_slaked-2-copy", and texture(2, 3) gives
	 * "cytavo:block/digamma/sellafield_slaked_3-2-copy".
	 */
	public static String texture(int contamination,int index) {
		return "cytavo:block/digamma/sellafield_slaked"+(index==0?"":("_"+index))+"-"+contamination+"-copy";
	}
	/**
	 * Picks the block class and the item factory from the kind, then registers both under kind.id.
	 */
	private static Reg.Handle<? extends Block> cursedWasteRegister(CursedWasteContent.Kind kind) {
		// The kinds are tested in order, so an earlier match wins. ICE, SNOW_LAYER and SCORCHED
		// have their own classes. After them, a falling kind gets CursedWasteFallingBlock even if
		// it is also metaItem. Only then does metaItem choose CursedWasteHazardBlock, and anything
		// left becomes CursedWasteBlock.
		Function<BlockBehaviour.Properties, Block> params = kind == CursedWasteContent.Kind.ICE ? CursedWasteIceBlock::new :
			kind == CursedWasteContent.Kind.SNOW_LAYER ? CursedWasteLayerBlock::new :
			kind == CursedWasteContent.Kind.SCORCHED ? CursedScorchedBlock::new :
			kind.falling ? CursedWasteFallingBlock::new :
			kind.metaItem ? CursedWasteHazardBlock::new :
			CursedWasteBlock::new;
		// Only metaItem kinds get CursedWasteBlockItem. Other kinds use the three-argument
		// blockItem, which passes no item factory.
		var block = kind.metaItem
			? Cursed.REG.blockItem(
				kind.id,
				params,
				() -> properties(kind),
				CursedWasteBlockItem::new
			)
			: Cursed.REG.blockItem(
				kind.id,
				params,
				() -> properties(kind)
			);
		if (kind.bottomTop && kind != CursedWasteContent.Kind.SCORCHED) {
		}
		return block;
	}

	/**
	 * Adds creative-tab entries for the waste blocks. A metaItem kind gets seven stacks, with
	 * contamination 0 to 6. Any other kind gets one stack at its kind.minimum.
	 */
	public static void cursedWasteRegister() {
		for (var i = 0; i < WASTE_BLOCKS.size(); i++) {
			var handle = WASTE_BLOCKS.get(i);
			// Pairs each list entry with the enum constant at the same index, which is why
			// WASTE_BLOCKS has to keep the enum's order.
			var kind = CursedWasteContent.Kind.values()[i];
			var max = kind.metaItem ? 7 : 1;
			for (var c = 0; c < max; c++) {
				// For a metaItem kind the loop counter is the metadata. For any other kind the
				// loop runs once and uses kind.minimum.
				var index = kind.metaItem ? c : kind.minimum;
				// handle and index are fresh locals in each iteration, so every supplier captures
				// its own pair. The stack is only built when the supplier is called, not during
				// this loop.
				CursedCreativeContents.append(CreativeContents.Tab.BLOCKS,()->stack(handle,index));
			}
		}
	}
	/**
	 * Builds an item stack for the handle and records the metadata as the contamination
	 * block-state property.
	 */
	public static ItemStack stack(Reg.Handle<? extends Block> handle, int metadata) {
		CursedWasteContent.state(handle,metadata);
		var stack = new ItemStack(handle.get());
		// With metadata 0 no BLOCK_STATE component is set, so the item places the block's default
		// state. With metadata 3 the component maps contamination to "3".
		if (metadata != 0)
			stack.set(DataComponents.BLOCK_STATE,new BlockItemStateProperties(Map.of(
				"contamination",Integer.toString(metadata)
			)));
		return stack;
	}
	/**
	 * Builds the properties for one waste kind from its hardness, resistance, map colour and
	 * sound, then adds the extra settings each kind needs.
	 */
	private static BlockBehaviour.Properties properties(CursedWasteContent.Kind kind) {
		// ICE copies vanilla ice and overrides only strength. It returns early, so it skips the
		// kind's map colour and sound and all the rules below.
		if (kind == CursedWasteContent.Kind.ICE)
			return BlockBehaviour.Properties
				.ofFullCopy(Blocks.ICE)
				.strength(kind.hardness,kind.resistance);
		var p = BlockBehaviour.Properties
			.of()
			.mapColor(kind.mapColor)
			.strength(kind.hardness,kind.resistance)
			.sound(kind.sound);
		// metaItem kinds require the correct tool for drops. Other kinds instead allow spawns only
		// for entity types in the radiation-immune tag.
		if (kind.metaItem) {
			p.requiresCorrectToolForDrops();
		} else {
			// only radiation-immune entities may spawn on these blocks
			p.isValidSpawn((_,_,_,entity)->entity.builtInRegistryHolder().is(HbmEntityTypeTags.RADIATION_IMMUNE));
		}
		// A snow layer does not occlude, can be replaced by placement, is not forced solid, and
		// pops when pushed by a piston.
		if (kind == CursedWasteContent.Kind.SNOW_LAYER)
			p.noOcclusion()
				.replaceable()
				.forceSolidOff()
				.pushReaction(PushReaction.POPPED);
		// A snow block gets the same layer settings plus two more. Its spawn predicate replaces
		// the one set above, so nothing spawns on it, and it never conducts redstone.
		if (kind == CursedWasteContent.Kind.SNOW_BLOCK) {
			p.noOcclusion()
				.replaceable()
				.forceSolidOff()
				.pushReaction(PushReaction.POPPED)
				.isValidSpawn((_,_,_,_)->false)
				.isRedstoneConductor((_,_,_)->false);
		}
		return p;
	}
	/**
	 * Registers one sign per character, in string order.
	 */
	private static List<Reg.Handle<LetterSignBlock>> create() {
		var blocks = new ArrayList<Reg.Handle<LetterSignBlock>>();
		for (var c : "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()) {
			var alpha = Character.toString(c);
			// The id uses the lowercase character, giving letter_sign_a, while the block gets the
			// uppercase string "A". Digits are the same in both.
			var handle = Cursed.REG.blockItem(
				"letter_sign_"+Character.toLowerCase(c),
				properties -> new LetterSignBlock(alpha,properties),
				() -> BlockBehaviour.Properties
					.of()
					.mapColor(MapColor.METAL)
					.strength(5.0f)
					.sound(SoundType.STONE)
					.noCollision()
					.noOcclusion()
					.requiresCorrectToolForDrops()
			);
			blocks.add(handle);
		}
		// Returns an unmodifiable copy, so LETTER_SIGNS cannot change after initialization.
		return List.copyOf(blocks);
	}
	/**
	 * Adds the tall waste grass to the PARTS tab. The supplier reads the handle only when the
	 * stack is needed.
	 */
	public static void pwrFalloutRegister() {
		CursedCreativeContents.append(CreativeContents.Tab.PARTS,()->new ItemStack(WASTE_GRASS_TALL.get()));
	}

	/**
	 * Every AMSP block gets hardness 25, resistance 36, no occlusion and AmspBlockItem. The kind
	 * is passed on to AmspBlock.
	 */
	private static Reg.Handle<AmspBlock> block(String name, AmspBlock.Kind kind, String model, float yOffset) {
		return Cursed.REG.blockItem(
			name,
			properties -> new AmspBlock(kind,properties),
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(25F,36F)
				.noOcclusion()
				.requiresCorrectToolForDrops(),
			AmspBlockItem::new
		);
	}
	/**
	 * Shared by the heater and the boiler: hardness 5, resistance 6, no occlusion.
	 */
	private static BlockBehaviour.Properties heatConsumerProperties() {
		return BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,6.0F)
			.requiresCorrectToolForDrops()
			.noOcclusion();
	}
	/**
	 * Registers an AMS driver on the shared AMS properties. The emitter flag reaches
	 * AMSDriverBlock, and it is true only for ams_emitter.
	 */
	private static Reg.Handle<AMSDriverBlock> driver(String name, boolean emitter, String model) {
		return Cursed.REG.blockItem(
			name,
			properties -> new AMSDriverBlock(emitter,properties),
			CursedBlocks::amsProperties,
			AMSBlockItem::new
		);
	}
	/**
	 * Shared by the AMS base and both drivers: hardness 5, resistance 60, no occlusion, and a
	 * spawn predicate that always returns false.
	 */
	private static BlockBehaviour.Properties amsProperties() {
		return BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,60.0F)
			.sound(SoundType.STONE)
			.noOcclusion()
			.requiresCorrectToolForDrops()
			.isValidSpawn((_,_,_,_)->false);
	}
	/**
	 * Maps each APR component type to its sprite under cytavo:block/apr/. The switch has no
	 * default, so adding a Type constant means adding a case here or this stops compiling. COIL is
	 * the one type whose sprite name does not start with apr_.
	 */
	public static String sprite(APRComponentBlock.Type type) {
		// For example, HULL maps to cytavo:block/apr/apr_empty, while HULL_ASSEMBLED maps to
		// cytavo:block/apr/apr_hull.
		return "cytavo:block/apr/"+(switch(type) {
			case SUPPORT -> "apr_support";
			case HULL -> "apr_empty";
			case HULL_ASSEMBLED -> "apr_hull";
			case PLATING -> "apr_plating";
			case PLATING_DARK -> "apr_plating_dark";
			case BLADES -> "apr_blades";
			case MECHANICAL -> "apr_parts";
			case COIL -> "hadron_coil_gold";
		});
	}

	/**
	 * The switch maps each DfcMachineBlock kind to the DfcModelParts kind of the same name.
	 * Because it is a switch expression over an enum with no default, adding a kind stops
	 * compilation until a case is added here. The properties set no map colour or sound, so both
	 * keep the builder defaults.
	 */
	private static Reg.Handle<DfcMachineBlock> dfcBlock(String name, DfcMachineBlock.Kind kind, String particle) {
		return Cursed.REG.blockItem(
			name,
			p -> new DfcMachineBlock(kind, p),
			() -> BlockBehaviour.Properties
				.of()
				.strength(5f, 30f)
				.requiresCorrectToolForDrops()
				.noOcclusion()
		).bakedBy(()->new DfcConditionalModel.Declaration(switch (kind) {
			case REINFORCED -> DfcModelParts.Kind.REINFORCED;
			case EXCHANGER -> DfcModelParts.Kind.EXCHANGER;
			case CREATIVE -> DfcModelParts.Kind.CREATIVE;
			case PULSER -> DfcModelParts.Kind.PULSER;
		}));
	}

	/**
	 * skylift is passed straight to the block. Both floors use the same properties and floor model.
	 */
	private static Reg.Handle<ElevatorFloorBlock> floor(String id, boolean skylift) {
		return Cursed.REG.blockItem(
			id,
			properties -> new ElevatorFloorBlock(skylift,properties),
			CursedBlocks::elevatorProperties
		).bakedBy(ElevatorFloorModel::new);
	}

	/**
	 * Shared by all five elevator blocks: hardness 15, stone sound, no occlusion, and a spawn
	 * predicate that always returns false. A change here affects every one of them.
	 */
	private static BlockBehaviour.Properties elevatorProperties() {
		return BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(15.0F)
			.sound(SoundType.STONE)
			.noOcclusion()
			.requiresCorrectToolForDrops()
			.isValidSpawn((_,_,_,_)->false);
	}
	private static int rotation(Direction facing) {
		return switch (facing) {
			case NORTH -> 180;
			case SOUTH -> 0;
			case EAST -> 90;
			case WEST -> 270;
			default -> throw new IllegalArgumentException("Vertical elevator facing");
		};
	}
	private static int shaftRotation(Direction facing) {
		return switch (facing) {
			case NORTH -> 90;
			case SOUTH -> 270;
			case EAST -> 0;
			case WEST -> 180;
			default -> throw new IllegalArgumentException("Vertical elevator facing");
		};
	}
	/**
	 * Base for all six MSR blocks: hardness 12, resistance 12, stone sound. The control extension
	 * adds noOcclusion to it.
	 */
	private static BlockBehaviour.Properties msrProperties() {
		return BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(12.0F,12.0F)
			.sound(SoundType.STONE)
			.requiresCorrectToolForDrops();
	}
	/**
	 * Passes the kind to PWRPassiveBlock and gives it hardness 8 and resistance 27. The kind also
	 * chooses the sound: metal for EXCHANGER and the shared tube sound for the others.
	 */
	private static Reg.Handle<PWRPassiveBlock> part(String id, String key, PWRPassiveBlock.Kind kind) {
		return Cursed.REG.blockItem(id, properties -> new PWRPassiveBlock(properties,kind),
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(8.0F,27.0F)
				.sound(kind==PWRPassiveBlock.Kind.EXCHANGER?SoundType.METAL:PWR_BASIC_TUBE)
				.requiresCorrectToolForDrops(),
			PWRBasicItem::new
		);
	}
	/**
	 * When modern is true the block gets the stronger strength, 8 and 27. When false it gets 5 and
	 * 6. lwr_control passes true and reactor_control passes false.
	 */
	private static Reg.Handle<PWRControlBlock> control(String id, boolean modern) {
		var mesh = "models/cytavo/pwr_control_"+(modern?"final":"classic")+".obj";
		var side = modern?"cytavo:block/pwr/pwr_control_side":"cytavo:block/reactor_control_side";
		var top = modern?"cytavo:block/pwr/pwr_control_top":"cytavo:block/reactor_control_top";
		return Cursed.REG.blockItem(
			id,
			properties -> new PWRControlBlock(properties,modern),
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(modern?8.0F:5.0F,modern?27.0F:6.0F)
				.sound(SoundType.METAL)
				.noOcclusion()
				.requiresCorrectToolForDrops(),
			PWRBasicItem::new
		).bakedBy(PWRControlModel.Family::new);
	}
	/**
	 * Uses the same modern strength rule as control(): 8 and 27 when true, 5 and 6 when false.
	 * Every element uses the tube sound.
	 */
	private static Reg.Handle<PWRFuelBlock> fuel(String id, boolean modern, String side, String top) {
		return Cursed.REG.blockItem(
			id,
			properties -> new PWRFuelBlock(properties,modern),
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(modern?8.0F:5.0F,modern?27.0F:6.0F)
				.sound(PWR_BASIC_TUBE)
				.requiresCorrectToolForDrops(),
			PWRBasicItem::new
		);
	}
	/**
	 * Peripheral parts are as hard as the LWR port, with hardness 275 and resistance 165. Each one
	 * is marked radiation resistant after registration.
	 */
	private static Reg.Handle<PWRPeripheralBlock> pwrPeripheralPart(String id, PWRPeripheralBlock.Kind kind, String sprite) {
		return Cursed.REG.blockItem(
			id, properties -> new PWRPeripheralBlock(properties,kind),
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(275.0F,165.0F)
				.sound(SoundType.STONE)
				.requiresCorrectToolForDrops(),
			PWRBasicItem::new
		).afterRegistration(RadiationSystemNT::markRadResistant);
	}
	/**
	 * Hardness and resistance come from the caller. Every terminal uses PWRBasicItem and is marked
	 * radiation resistant.
	 */
	private static Reg.Handle<PWRTerminalBlock> terminal(String id, String side, String blank, float hardness, float resistance) {
		return Cursed.REG.blockItem(
			id, PWRTerminalBlock::new,
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(hardness,resistance)
				.sound(SoundType.STONE)
				.requiresCorrectToolForDrops(),
			PWRBasicItem::new
		).afterRegistration(RadiationSystemNT::markRadResistant);
	}
	/**
	 * No loot table, so breaking a wreck block drops nothing. The sound is the only thing the
	 * caller chooses.
	 */
	private static BlockBehaviour.Properties pwrWreckProperties(SoundType sound) {
		return BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,5.0F)
			.sound(sound)
			.noOcclusion()
			.noLootTable()
			.requiresCorrectToolForDrops();
	}
	/**
	 * The moderated flag sets the id suffix, the hardness (5 when moderated, 15 otherwise) and the
	 * flag passed to CursedRealerSimBlock.
	 */
	private static Reg.Handle<CursedRealerSimBlock> channel(boolean moderated) {
		var name = "rbmk_rod_realersim"+(moderated?"_mod":"");
		var texturePath = "cytavo:block/rbmk/rbmk_element_realersim"+(moderated?"_mod":"");
		var handle = Cursed.REG.blockItem(
			name,
			properties -> new CursedRealerSimBlock(properties,moderated),
			() -> BlockBehaviour.Properties
				.of()
				.mapColor(MapColor.METAL)
				.strength(moderated?5.0F:15.0F,60.0F)
				.requiresCorrectToolForDrops()
				.noOcclusion(),
			CursedRealerSimBlockItem::new
		);
		// Both rods bake an RBMKColumnModel of kind FUEL, whether moderated or not.
		return handle.bakedBy(()->new RBMKColumnModel(RBMKColumnModel.Kind.FUEL));
	}
	/**
	 * Base for the antimatter duct and its charger: hardness 5, resistance 6. The duct adds the
	 * pipe sound and its occlusion settings on top.
	 */
	private static BlockBehaviour.Properties amatProperties() {
		return BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,6.0F)
			.requiresCorrectToolForDrops();
	}
	/**
	 * Shared by the FF duct, pump, converter and filter. All four currently pass 5 and 6, and none
	 * of them occlude.
	 */
	private static BlockBehaviour.Properties ffProperties(float destroyTime, float explosionResistance) {
		return BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(destroyTime, explosionResistance)
			.noOcclusion()
			.requiresCorrectToolForDrops();
	}
	/**
	 * Attaches DuctEquipmentBodyModel and returns the same handle, which lets it wrap a field
	 * initializer.
	 */
	private static <B extends DuctEquipmentBlock> Reg.Handle<B> declaration(Reg.Handle<B> handle,String ref,String key,String steelSide) {
		return handle.bakedBy(DuctEquipmentBodyModel::new);
	}
	/**
	 * Shared by the gauge and both valves: hardness 5, resistance 6, no occlusion.
	 */
	private static BlockBehaviour.Properties fluidControlsProperties() {
		return BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.strength(5.0F,6.0F)
			.requiresCorrectToolForDrops()
			.noOcclusion();
	}
	private static String[] parts(int mask) {
		if (SPKCableBlock.straight(mask)) {
			if ((mask & 1<<Direction.EAST.ordinal()) != 0) return new String[]{"CX"};
			if ((mask & 1<<Direction.UP.ordinal()) != 0) return new String[]{"CY"};
			return new String[]{"CZ"};
		}
		var parts = new ArrayList<String>();
		parts.add("Core");
		if ((mask & 1<<Direction.EAST.ordinal()) != 0) parts.add("posX");
		if ((mask & 1<<Direction.WEST.ordinal()) != 0) parts.add("negX");
		if ((mask & 1<<Direction.UP.ordinal()) != 0) parts.add("posY");
		if ((mask & 1<<Direction.DOWN.ordinal()) != 0) parts.add("negY");
		if ((mask & 1<<Direction.SOUTH.ordinal()) != 0) parts.add("negZ");
		if ((mask & 1<<Direction.NORTH.ordinal()) != 0) parts.add("posZ");
		return parts.toArray(new String[0]);
	}
	/**
	 * Builds one DebugActionBlock for the given action, using the shared debug properties.
	 */
	private static Reg.Handle<DebugActionBlock> action(String id, DebugActionBlock.Action action) {
		return Cursed.REG.blockItem(
			id,
			p -> new DebugActionBlock(action, p),
			CursedBlocks::debugProperties
		);
	}
	/**
	 * Sets no strength, so debug blocks keep the builder's default hardness.
	 * PushReaction.IMMOVEABLE stops pistons from moving them.
	 */
	private static BlockBehaviour.Properties debugProperties() {
		return BlockBehaviour.Properties
			.of()
			.mapColor(MapColor.METAL)
			.sound(SoundType.STONE)
			.requiresCorrectToolForDrops()
			.pushReaction(PushReaction.IMMOVEABLE);
	}
	private static <B extends Block> Reg.Handle<B> missingSurface(Reg.Handle<B> ref) {
		return ref;
	}
	/**
	 * Every placed fluid has no collision, no strength, random ticks, the liquid flag and no loot.
	 * Only the solid flag differs: true makes it immovable and forced solid, while false makes it
	 * pop when pushed, not solid, and replaceable.
	 */
	private static BlockBehaviour.Properties cursedPlacedFluidsProperties(MapColor mapColor, boolean solid) {
		var properties = BlockBehaviour.Properties
			.of()
			.mapColor(mapColor)
			.noCollision()
			.noOcclusion()
			.strength(0.0F,0.0F)
			.randomTicks()
			.liquid()
			.noLootTable()
			.sound(SoundType.STONE)
			.pushReaction(solid ? PushReaction.IMMOVEABLE : PushReaction.POPPED);

		// With solid false, replaceable lets any placement overwrite the fluid, as with vanilla
		// liquids. Only the concrete fluid passes true.
		return solid ? properties.forceSolidOn() : properties.forceSolidOff().replaceable();
	}

	private static <B extends Block> Reg.Handle<B> declareBlock(Reg.Handle<B> ref, String model, String key) {
		return ref;
	}

	/**
	 * The private constructor stops instances being made. Everything in the class is static.
	 */
	private CursedBlocks() {}

	/**
	 * Inserts the four dark concrete bricks into the CONTROL tab after the entry
	 * hbm:meltdown_tool. Each supplier calls get() on its handle only when the stack is built.
	 */
	public static void register() {
		for (var brick : List.of(BRICK_CONCRETE_DARK, BRICK_CONCRETE_DARK_MOSSY, BRICK_CONCRETE_DARK_CRACKED, BRICK_CONCRETE_DARK_BROKEN))
			CreativeContents.insertAfter(CreativeContents.Tab.CONTROL, Identifier.parse("hbm:meltdown_tool"), () -> new ItemStack(brick.get()));
	}
}
