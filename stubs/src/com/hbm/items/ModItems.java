// Stand-in for the host mod (com.hbm): com.hbm.items.ModItems, written from the addon's callers.
package com.hbm.items;

import com.hbm.interfaces.ToolType;
import com.hbm.inventory.material.Material;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.items.machine.BatteryItem;
import com.hbm.items.machine.BlueprintsItem;
import com.hbm.items.machine.CassetteItem;
import com.hbm.items.machine.CatalystItem;
import com.hbm.items.machine.FluidIdentifierItem;
import com.hbm.items.machine.LensItem;
import com.hbm.items.machine.PWRFuelItem;
import com.hbm.items.machine.PWRFuelStageItem;
import com.hbm.items.machine.RTGPelletItem;
import com.hbm.items.machine.RBMKRodItem;
import com.hbm.items.machine.upgrade.MachineUpgradeItem;
import com.hbm.items.machine.upgrade.UpgradeType;
import com.hbm.items.special.AMSCoreItem;
import com.hbm.items.special.AntiSchrabidiumCellItem;
import com.hbm.items.tool.DesignatorItem;
import com.hbm.items.tool.GeigerCounterItem;
import com.hbm.items.tool.LaserDetonatorItem;
import com.hbm.items.tool.MultiDetonatorItem;
import com.hbm.items.tool.RodOfDiscordItem;
import com.hbm.items.tool.ToolingItem;
import com.hbm.items.tool.WeaponSpecialItem;
import com.hbm.items.weapon.grenade.GrenadeFillingItem;
import com.hbm.registration.ItemFamily;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** The host's items; each is listed in its creative tab. */
public final class ModItems {
    private static final Reg.Namespace REG = Reg.in("hbm", ModItems.class);

    public static final Reg.Handle<CatalystItem> AMS_CATALYST_ALUMINIUM = item("ams_catalyst_aluminium", p -> new CatalystItem(p.stacksTo(1), 0xCCCCCC), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_BERYLLIUM = item("ams_catalyst_beryllium", p -> new CatalystItem(p.stacksTo(1), 0xAE9572), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_CAESIUM = item("ams_catalyst_caesium", p -> new CatalystItem(p.stacksTo(1), 0x6B4E35), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_CERIUM = item("ams_catalyst_cerium", p -> new CatalystItem(p.stacksTo(1), 0xEADC9A), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_COBALT = item("ams_catalyst_cobalt", p -> new CatalystItem(p.stacksTo(1), 0x8F72AE), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_COPPER = item("ams_catalyst_copper", p -> new CatalystItem(p.stacksTo(1), 0xAADE29), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_DINEUTRONIUM = item("ams_catalyst_dineutronium", p -> new CatalystItem(p.stacksTo(1), 0x334077), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_EUPHEMIUM = item("ams_catalyst_euphemium", p -> new CatalystItem(p.stacksTo(1), 0xFF9CD2), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_IRON = item("ams_catalyst_iron", p -> new CatalystItem(p.stacksTo(1), 0xFF7E22), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_LITHIUM = item("ams_catalyst_lithium", p -> new CatalystItem(p.stacksTo(1), 0xFF2727), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_NIOBIUM = item("ams_catalyst_niobium", p -> new CatalystItem(p.stacksTo(1), 0x3BF1B6), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_SCHRABIDIUM = item("ams_catalyst_schrabidium", p -> new CatalystItem(p.stacksTo(1), 0x32FFFF), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_STRONTIUM = item("ams_catalyst_strontium", p -> new CatalystItem(p.stacksTo(1), 0xDD0D35), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_THORIUM = item("ams_catalyst_thorium", p -> new CatalystItem(p.stacksTo(1), 0x653B22), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<CatalystItem> AMS_CATALYST_TUNGSTEN = item("ams_catalyst_tungsten", p -> new CatalystItem(p.stacksTo(1), 0xF5FF48), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<AMSCoreItem> AMS_CORE_EYEOFHARMONY = item("ams_core_eyeofharmony", p -> new AMSCoreItem(p.stacksTo(1)), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<AMSCoreItem> AMS_CORE_SING = item("ams_core_sing", p -> new AMSCoreItem(p.stacksTo(1)), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<AMSCoreItem> AMS_CORE_THINGY = item("ams_core_thingy", p -> new AMSCoreItem(p.stacksTo(1)), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<AMSCoreItem> AMS_CORE_WORMHOLE = item("ams_core_wormhole", p -> new AMSCoreItem(p.stacksTo(1)), CreativeContents.Tab.PARTS);
    public static final Reg.Handle<LensItem> AMS_LENS = item("ams_lens", p -> new LensItem(p.durability(60 * 60 * 60 * 5)), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<Item> CIRCUIT_BISMOID = item("circuit_bismoid", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> CIRCUIT_CONTROLLER_ADVANCED = item("circuit_controller_advanced", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> CRUCIBLE = item("crucible", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> EARLY_EXPLOSIVE_LENSES = item("early_explosive_lenses", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> EXPLOSIVE_LENSES = item("explosive_lenses", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> GLITCH = item("glitch", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> PARTICLE_EMPTY = item("particle_empty", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> POWDER_BALEFIRE = item("powder_balefire", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> SAT_CHIP = item("sat_chip", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> SOLINIUM_CORE = item("solinium_core", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> REACHER = item("reacher", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> ORBITAL_ASSEMBLY = item("orbital_assembly", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> CRYSTAL_DIAMOND = item("crystal_diamond", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> NUGGET_U238 = item("nugget_u238", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> NUGGET_AUSTRALIUM_GREATER = item("nugget_australium_greater", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> WASTE_SCHRABIDIUM = item("waste_schrabidium", Item::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<Item> BOBBLEHEAD_ABEL = item("bobblehead_abel", Item::new, CreativeContents.Tab.BLOCKS);
    public static final Reg.Handle<Item> MELTDOWN_TOOL = item("meltdown_tool", Item::new, CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<Item> BATTERY_SC_EMPTY = item("battery_sc_empty", Item::new, CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<Item> BOOK_GUIDE_STARTER = item("book_guide_starter", Item::new, CreativeContents.Tab.CONSUMABLES);
    /**
     * The euphemium and HEV armour pieces below are plain items in this stub, with no armour slot
     * or protection, so they cannot be worn, unlike in the host mod, where they are armour.
     */
    public static final Reg.Handle<Item> EUPHEMIUM_HELMET = item("euphemium_helmet", Item::new, CreativeContents.Tab.WEAPONS);
    public static final Reg.Handle<Item> EUPHEMIUM_PLATE = item("euphemium_plate", Item::new, CreativeContents.Tab.WEAPONS);
    public static final Reg.Handle<Item> EUPHEMIUM_LEGS = item("euphemium_legs", Item::new, CreativeContents.Tab.WEAPONS);
    public static final Reg.Handle<Item> EUPHEMIUM_BOOTS = item("euphemium_boots", Item::new, CreativeContents.Tab.WEAPONS);
    public static final Reg.Handle<Item> HEV_HELMET = item("hev_helmet", Item::new, CreativeContents.Tab.WEAPONS);
    public static final Reg.Handle<Item> HEV_PLATE = item("hev_plate", Item::new, CreativeContents.Tab.WEAPONS);
    public static final Reg.Handle<Item> HEV_LEGS = item("hev_legs", Item::new, CreativeContents.Tab.WEAPONS);
    public static final Reg.Handle<Item> HEV_BOOTS = item("hev_boots", Item::new, CreativeContents.Tab.WEAPONS);
    public static final Reg.Handle<Item> MISSILE_MICRO = item("missile_micro", Item::new, CreativeContents.Tab.MISSILES);
    public static final Reg.Handle<Item> MISSILE_NUCLEAR = item("missile_nuclear", Item::new, CreativeContents.Tab.MISSILES);
    public static final Reg.Handle<Item> MISSILE_NUCLEAR_CLUSTER = item("missile_nuclear_cluster", Item::new, CreativeContents.Tab.MISSILES);
    public static final Reg.Handle<Item> MISSILE_DOOMSDAY = item("missile_doomsday", Item::new, CreativeContents.Tab.MISSILES);
    public static final Reg.Handle<Item> MISSILE_EMP = item("missile_emp", Item::new, CreativeContents.Tab.MISSILES);
    public static final Reg.Handle<Item> MISSILE_EMP_STRONG = item("missile_emp_strong", Item::new, CreativeContents.Tab.MISSILES);
    public static final Reg.Handle<BlueprintsItem> BLUEPRINTS = item("blueprints", BlueprintsItem::new, CreativeContents.Tab.TEMPLATES);
    private static final Reg.Handle<Item> TEMPLATE_FOLDER_ITEM = item("template_folder", Item::new, CreativeContents.Tab.TEMPLATES);
    /** The template folder, as an item-like for stacks. */
    public static final ItemLike TEMPLATE_FOLDER = () -> TEMPLATE_FOLDER_ITEM.get();
    public static final Reg.Handle<MultiDetonatorItem> DETONATOR_MULTI = item("detonator_multi", MultiDetonatorItem::new, CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<LaserDetonatorItem> LASER_DETONATOR = item("detonator_laser", LaserDetonatorItem::new, CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<DesignatorItem> DESIGNATOR = item("designator", DesignatorItem::new, CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<GeigerCounterItem> GEIGER_COUNTER = item("geiger_counter", GeigerCounterItem::new, CreativeContents.Tab.CONSUMABLES);
    public static final Reg.Handle<RodOfDiscordItem> ROD_OF_DISCORD = item("rod_of_discord", RodOfDiscordItem::new, CreativeContents.Tab.CONSUMABLES);
    public static final Reg.Handle<AntiSchrabidiumCellItem> CELL_ANTI_SCHRABIDIUM = item("cell_anti_schrabidium", AntiSchrabidiumCellItem::new, CreativeContents.Tab.PARTS);
    public static final Reg.Handle<FluidIdentifierItem> FLUID_IDENTIFIER = item("fluid_identifier_multi", FluidIdentifierItem::new, CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<ToolingItem> SCREWDRIVER = item("screwdriver", p -> new ToolingItem(p.stacksTo(1), ToolType.SCREWDRIVER), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<ToolingItem> SCREWDRIVER_DESH = item("screwdriver_desh", p -> new ToolingItem(p.stacksTo(1), ToolType.SCREWDRIVER), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<WeaponSpecialItem> SHIMMER_SLEDGE = item("shimmer_sledge", p -> new WeaponSpecialItem(p.stacksTo(1)), CreativeContents.Tab.WEAPONS);
    public static final Reg.Handle<MachineUpgradeItem> UPGRADE_OVERDRIVE_1 = item("upgrade_overdrive_1", p -> new MachineUpgradeItem(p, UpgradeType.OVERDRIVE, 1, new Component[0]), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<MachineUpgradeItem> UPGRADE_OVERDRIVE_2 = item("upgrade_overdrive_2", p -> new MachineUpgradeItem(p, UpgradeType.OVERDRIVE, 2, new Component[0]), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<MachineUpgradeItem> UPGRADE_OVERDRIVE_3 = item("upgrade_overdrive_3", p -> new MachineUpgradeItem(p, UpgradeType.OVERDRIVE, 3, new Component[0]), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<RBMKRodItem> RBMK_FUEL_BALEFIRE = item("rbmk_fuel_balefire", p -> new RBMKRodItem(p.stacksTo(1), 100, 2500), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<RBMKRodItem> RBMK_FUEL_BALEFIRE_GOLD = item("rbmk_fuel_balefire_gold", p -> new RBMKRodItem(p.stacksTo(1), 2000, 2000), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<RBMKRodItem> RBMK_FUEL_DRX = item("rbmk_fuel_drx", p -> new RBMKRodItem(p.stacksTo(1), 10000, 100000), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<RBMKRodItem> RBMK_FUEL_FLASHLEAD = item("rbmk_fuel_flashlead", p -> new RBMKRodItem(p.stacksTo(1), 250, 2050), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<RBMKRodItem> RBMK_FUEL_HEAUS = item("rbmk_fuel_heaus", p -> new RBMKRodItem(p.stacksTo(1), 35000, 5211), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<RBMKRodItem> RBMK_FUEL_LEAUS = item("rbmk_fuel_leaus", p -> new RBMKRodItem(p.stacksTo(1), 250000, 7029), CreativeContents.Tab.CONTROL);
    public static final Reg.Handle<Item> PELLET_RTG_DEPLETED = item("pellet_rtg_depleted", Item::new, CreativeContents.Tab.CONTROL);
    /** The plutonium-238 pellet: 5 heat, decaying (half-life 87.7 years) into the depleted pellet. */
    public static final Reg.Handle<RTGPelletItem> PELLET_RTG = item("pellet_rtg", p -> new RTGPelletItem(p, 5)
            .setDecays(PELLET_RTG_DEPLETED.get(), (long) (87.7 * RTGPelletItem.TICKS_PER_YEAR), 87.7), CreativeContents.Tab.CONTROL);
    public static final List<Reg.Handle<BatteryItem>> BATTERIES = List.of(
            item("battery_generic", p -> new BatteryItem(p.stacksTo(1), 5_000, 100, 100), CreativeContents.Tab.CONTROL),
            item("battery_advanced", p -> new BatteryItem(p.stacksTo(1), 20_000, 500, 500), CreativeContents.Tab.CONTROL),
            item("battery_lithium", p -> new BatteryItem(p.stacksTo(1), 250_000, 1_000, 1_000), CreativeContents.Tab.CONTROL));
    private static final List<String> PWR_FUEL_KINDS = List.of("meu", "heu233", "heu235", "men", "hen", "mox", "mep", "hep239", "hep241", "mea", "hea242", "hes326", "hes327", "bfb_am_mix", "bfb_pu241");
    public static final List<Reg.Handle<PWRFuelItem>> PWR_FUELS = PWR_FUEL_KINDS.stream()
            .map(kind -> item("pwr_fuel_" + kind, PWRFuelItem::new, CreativeContents.Tab.CONTROL)).toList();
    public static final List<Reg.Handle<PWRFuelStageItem>> PWR_FUEL_HOT = PWR_FUEL_KINDS.stream()
            .map(kind -> item("pwr_fuel_hot_" + kind, PWRFuelStageItem::new, CreativeContents.Tab.CONTROL)).toList();
    public static final List<Reg.Handle<PWRFuelStageItem>> PWR_FUEL_DEPLETED = PWR_FUEL_KINDS.stream()
            .map(kind -> item("pwr_fuel_depleted_" + kind, PWRFuelStageItem::new, CreativeContents.Tab.CONTROL)).toList();
    /** The siren cassettes, one per track but NULL. */
    public static final Map<CassetteItem.TrackType, Reg.Handle<CassetteItem>> CASSETTES = Arrays.stream(CassetteItem.TrackType.values())
            .filter(track -> track != CassetteItem.TrackType.NULL)
            .collect(Collectors.toMap(track -> track, track -> item("cassette_" + track.name().toLowerCase(Locale.ROOT),
                    p -> new CassetteItem(p.stacksTo(1), track), CreativeContents.Tab.CONTROL), (a, b) -> a, () -> new EnumMap<>(CassetteItem.TrackType.class)));
    /** One grenade filling item per host filling. */
    public static final ItemFamily<GrenadeFillingItem.EnumGrenadeFilling, GrenadeFillingItem> GRENADE_FILLING = REG.family(
            "grenade_filling", GrenadeFillingItem.EnumGrenadeFilling.class, GrenadeFillingItem::new, Item.Properties::new);

    private ModItems() {
    }

    private static <T extends Item> Reg.Handle<T> item(String id, Function<Item.Properties, T> factory, CreativeContents.Tab tab) {
        Reg.Handle<T> handle = REG.item(id, factory, Item.Properties::new);
        CreativeContents.list(tab, () -> new ItemStack(handle.get()));
        return handle;
    }

    /** The plate of the material. */
    public static Item plateOf(Material material) {
        return shape(material, MaterialShape.PLATE);
    }

    /** The ingot of the material. */
    public static Item ingotOf(Material material) {
        return shape(material, MaterialShape.INGOT);
    }

    private static Item shape(Material material, MaterialShape shape) {
        RegistryHandle<? extends Item> handle = MaterialShapeRoster.get(material, shape);
        if (handle == null) handle = MaterialShapeRoster.registerNamed("hbm", shape, material, Item.Properties::new);
        return handle.get();
    }
}
