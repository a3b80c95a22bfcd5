/*
 * Builds the mod's item registry handles through Cursed.REG as static fields, along with a damage
 * type key, an item tag and the bullet config for the anti-materiel rifle. Most fields go through
 * small private helpers that pair a constructor with an Item.Properties supplier, and a few lists
 * gather related handles so other code can loop over them. Static fields are set up in textual
 * order, so a field may only use fields declared above it. For example, the rifle uses
 * AM_RIFLE_BULLET and PLACED_FLUID_BUCKETS uses the five buckets. At runtime other code calls the
 * public dfcShrapnelItem(Kind) lookup and the rifle's animation factory.
 */
package com.cytavo.items;

import com.hbm.blocks.ModBlocks;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.inventory.material.MaterialTags;
import com.hbm.inventory.material.Materials;
import com.hbm.items.MaterialShapeRoster;
import com.hbm.items.ModDataComponents;
import com.hbm.items.ModItems;
import com.hbm.items.block.TrinketBlockItem;
import com.hbm.items.machine.DepletedFuelItem;
import com.hbm.items.machine.FluidIdentifierData;
import com.hbm.items.special.CustomLoreItem;
import com.hbm.items.special.MaterialShapeItem;
import com.hbm.items.weapon.grenade.GrenadeFillingItem;
import com.hbm.items.weapon.sedna.BulletConfig;
import com.hbm.items.weapon.sedna.Crosshair;
import com.hbm.items.weapon.sedna.GunConfig;
import com.hbm.items.weapon.sedna.Receiver;
import com.hbm.items.weapon.sedna.mags.MagazineInfinite;
import com.hbm.lib.ModDamageTypes;
import com.hbm.lib.ModifiedDamageSource;
import com.hbm.registration.ItemFamily;
import com.hbm.registration.ItemSubtype;
import com.hbm.registration.Reg;
import com.hbm.registration.RegistryHandle;
import com.hbm.render.anim.AnimationEnums;
import com.hbm.render.anim.AnimationSequence;
import com.hbm.render.anim.BusAnimation;
import com.hbm.render.anim.BusAnimationKeyframe;
import com.cytavo.Cursed;
import com.cytavo.blockentity.machine.elevator.ElevatorCabinData;
import com.cytavo.blockentity.machine.elevator.ElevatorController;
import com.cytavo.blockentity.machine.elevator.ElevatorRadioData;
import com.cytavo.blockentity.machine.elevator.ElevatorStyle;
import com.cytavo.blockentity.machine.pwr.PWRDebrisKind;
import com.cytavo.blocks.machine.pwr.CytavoFuelContent;
import com.cytavo.blocks.machine.pwr.PWRBobbleContent;
import com.cytavo.entity.effect.AbsorberShrapnelEntity;
import com.cytavo.inventory.fluid.CursedPlacedFluids;
import com.cytavo.items.armor.RadGlassesItem;
import com.cytavo.items.food.FluidBottleItem;
import com.cytavo.items.food.MeltdownPillItem;
import com.cytavo.items.machine.AbsorptionParticleItem;
import com.cytavo.items.machine.ControlUpgradeItem;
import com.cytavo.items.machine.CursedBatteryPackItem;
import com.cytavo.items.machine.CursedBatteryPacks;
import com.cytavo.items.machine.DfcCrucifixItem;
import com.cytavo.items.machine.DfcFocusLensItem;
import com.cytavo.items.machine.ElevatorChipItem;
import com.cytavo.items.machine.ElevatorRadioItem;
import com.cytavo.items.machine.ElevatorSpawnItem;
import com.cytavo.items.machine.ElevatorStyleItem;
import com.cytavo.items.machine.EmptyCytavoFuelItem;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.cytavo.items.machine.CytavoFuelDefinition;
import com.cytavo.items.machine.CytavoFuelItem;
import com.cytavo.items.machine.CytavoKysBillet;
import com.cytavo.items.machine.MysticiteIngotItem;
import com.cytavo.items.machine.NucliumRTGPellet;
import com.cytavo.items.machine.PWRDebrisItem;
import com.cytavo.items.machine.SolBlasterMaterials;
import com.cytavo.items.special.AdvisorItem;
import com.cytavo.items.special.CursedUnstableNugget;
import com.cytavo.items.special.DigammaJukebox;
import com.cytavo.items.tool.CursedBucketItem;
import com.cytavo.items.weapon.AMRifleItem;
import com.cytavo.items.weapon.CursedShieldItem;
import com.cytavo.items.weapon.CursedShieldKind;
import com.cytavo.items.weapon.CustomNukeMissileItem;
import com.cytavo.items.weapon.grenade.CursedGrenadeFilling;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.Consumables;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Holds only static state and has a private constructor, so it is never instantiated; loading the
 * class is what creates every handle below.
 */
public final class CursedItems {
    /**
     * Key for the damage type that rifle beam hits deal; only the key is built here, and it is
     * resolved against the level's registry each time a beam hits an entity.
     */
    public static final ResourceKey<DamageType> AM_RIFLE_DAMAGE = ResourceKey.create(
            Registries.DAMAGE_TYPE,
            Identifier.parse("cytavo:am_rifle")
    );
    /**
     * A music disc that stacks to 1 and can be played in a jukebox, using the song key from
     * DigammaJukebox.
     */
    public static final Reg.Handle<Item> RECORD_DIGAMMA = Cursed.REG.item(
            "record_digamma",
            Item::new,
            () -> new Item.Properties().stacksTo(1).rarity(Rarity.RARE).jukeboxPlayable(DigammaJukebox.SONG)
    );
    /**
     * This bucket and the oxygen bucket pass the source() handle of their placed fluid, while the
     * other three pass their fluid handle directly; either way bucket() needs a handle whose fluid
     * exists by the time the item factory runs.
     */
    public static final Reg.Handle<CursedBucketItem> FLUORIDE_BUCKET = bucket(
            "fluoride_bucket",
            CursedPlacedFluids.FLUORIDE_FLUID.source(),
            "hbmfluid.flibe"
    );
    public static final Reg.Handle<CursedBucketItem> BALECORIUM_BUCKET = bucket(
            "balecorium_bucket",
            CursedPlacedFluids.BALECORIUM_FLUID,
            "hbmfluid.balecorium"
    );
    public static final Reg.Handle<CursedBucketItem> CORECOMPONENT_BUCKET = bucket(
            "corecomponent_bucket",
            CursedPlacedFluids.OSMIRIDIUM_FLUID,
            "hbmfluid.corecomponent"
    );
    public static final Reg.Handle<CursedBucketItem> CYTAVO_CONCRETE_BUCKET = bucket(
            "cytavo_concrete_bucket",
            CursedPlacedFluids.CONCRETE_FLUID,
            "hbmfluid.concrete"
    );
    /**
     * The last string is passed to CursedBucketItem as its key and follows the "hbmfluid.<name>"
     * form used by the other buckets.
     */
    public static final Reg.Handle<CursedBucketItem> OXYGEN_BUCKET = bucket(
            "oxygen_bucket",
            CursedPlacedFluids.LOX_FLUID.source(),
            "hbmfluid.oxygen"
    );
    /**
     * Holds all five placed-fluid buckets in declaration order; a new bucket field must be added
     * here too for code that loops over this list to see it.
     */
    public static final List<Reg.Handle<CursedBucketItem>> PLACED_FLUID_BUCKETS = List.of(
            FLUORIDE_BUCKET,
            BALECORIUM_BUCKET,
            CORECOMPONENT_BUCKET,
            CYTAVO_CONCRETE_BUCKET,
            OXYGEN_BUCKET
    );
    /**
     * A stack-of-one food that gives zero nutrition, can be eaten even when the player is not
     * hungry, and is consumed in half a second rather than the default eating time.
     */
    public static final Reg.Handle<MeltdownPillItem> PILL_MELTDOWN = Cursed.REG.item(
            "pill_meltdown",
            MeltdownPillItem::new,
            () -> new Item.Properties()
                    .stacksTo(1)
                    .food(new FoodProperties.Builder().nutrition(0).saturationModifier(0.6f).alwaysEdible().build())
                    .component(DataComponents.CONSUMABLE, Consumable.builder().consumeSeconds(0.5f).build())
    );
    /**
     * Drunk like a potion and leaves a glass bottle; subtypes(FLUID_CONTENT) marks stacks as
     * varying by their fluid content.
     */
    public static final Reg.Handle<FluidBottleItem> NTMFBOTTLE = Cursed.REG.item(
            "ntmfbottle",
            FluidBottleItem::new,
            () -> new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.CONSUMABLE, Consumables.DEFAULT_DRINK)
                    .usingConvertsTo(Items.GLASS_BOTTLE)
    ).subtypes(ItemSubtype.FLUID_CONTENT);
    /**
     * Registers one GrenadeFillingItem per CursedGrenadeFilling value under the "grenade_filling"
     * family, and joins(ModItems.GRENADE_FILLING) links this family to the base mod's filling
     * family.
     */
    public static final ItemFamily<CursedGrenadeFilling, GrenadeFillingItem> GRENADE_FILLINGS = Cursed.REG.family(
            "grenade_filling",
            CursedGrenadeFilling.class,
            GrenadeFillingItem::new,
            Item.Properties::new
    ).joins(ModItems.GRENADE_FILLING);
    /**
     * These shape handles tie each item to a cursed material and a MaterialShape, unlike the plain
     * items below, which carry no material link.
     */
    public static final Reg.Handle<MaterialShapeItem> INGOT_XANAXIUM = CursedSimpleItems.shape("ingot_xanaxium", CursedMaterials.MAT_XANAXIUM, MaterialShape.INGOT);
    public static final Reg.Handle<MaterialShapeItem> POWDER_XANAXIUM = CursedSimpleItems.shape("powder_xanaxium", CursedMaterials.MAT_XANAXIUM, MaterialShape.DUST);
    public static final Reg.Handle<MaterialShapeItem> INGOT_TAINTIUM = CursedSimpleItems.shape("ingot_taintium", CursedMaterials.MAT_TAINTIUM, MaterialShape.INGOT);
    public static final Reg.Handle<MaterialShapeItem> POWDER_TAINTIUM = CursedSimpleItems.shape("powder_taintium", CursedMaterials.MAT_TAINTIUM, MaterialShape.DUST);

    /**
     * Plain items with default properties; the path argument is a resource location string kept
     * with the registration.
     */
    public static final Reg.Handle<Item> INGOT_CHYDALIUM = cursedSimplePlain("ingot_chydalium", "resources/ingots/chydalium");
    public static final Reg.Handle<Item> POWDER_CHYDALIUM = cursedSimplePlain("powder_chydalium", "resources/powders/chydalium");
    public static final Reg.Handle<Item> BILLET_CHYDALIUM = cursedSimplePlain("billet_chydalium", "resources/billets/chydalium");
    public static final Reg.Handle<MaterialShapeItem> INGOT_TNALLOY = CursedSimpleItems.shape("ingot_tnalloy", CursedMaterials.MAT_TNALLOY, MaterialShape.INGOT);
    public static final Reg.Handle<Item> COMPONENT_LIMITER = cursedSimplePlain("component_limiter", "component_limiter");
    public static final Reg.Handle<Item> COMPONENT_EMITTER = cursedSimplePlain("component_emitter", "component_emitter");
    public static final Reg.Handle<Item> SUPERCOOLER = cursedSimplePlain("supercooler", "supercooler");
    /**
     * Gathers the eleven simple material and component items registered just above; the element
     * type is widened to RegistryHandle<? extends Item> so plain Item handles and
     * MaterialShapeItem handles fit in one list.
     */
    public static final List<RegistryHandle<? extends Item>> SIMPLE_ITEMS = List.of(
            COMPONENT_LIMITER,
            COMPONENT_EMITTER,
            SUPERCOOLER,
            INGOT_XANAXIUM,
            POWDER_XANAXIUM,
            INGOT_TAINTIUM,
            POWDER_TAINTIUM,
            INGOT_CHYDALIUM,
            POWDER_CHYDALIUM,
            BILLET_CHYDALIUM,
            INGOT_TNALLOY
    );
    /**
     * Crafting with this pellet gives back an iron plate, taken from
     * ModItems.plateOf(Materials.IRON) while the properties are being built.
     */
    public static final Reg.Handle<Item> PELLET_RTG_FISSIUM = Cursed.REG.item(
            "pellet_rtg_fissium",
            Item::new,
            () -> new Item.Properties().craftRemainder(ModItems.plateOf(Materials.IRON))
    );
    /**
     * powder() changes the shared OSMIRIDIUM material before it registers its dust item, so this
     * field's position in static initialization decides when that change happens.
     */
    public static final Reg.Handle<MaterialShapeItem> POWDER_OSMIRIDIUM = powder();
    public static final Reg.Handle<CustomLoreItem> NUGGET_UNOBTAINIUM_LESSER = Cursed.REG.item("nugget_unobtainium_lesser", CustomLoreItem::new, Item.Properties::new);
    public static final Reg.Handle<CustomLoreItem> NUGGET_UNOBTAINIUM_GREATER = Cursed.REG.item("nugget_unobtainium_greater", CustomLoreItem::new, Item.Properties::new);
    public static final Reg.Handle<CursedUnstableNugget> NUGGET_U238M2 = Cursed.REG.item("nugget_u238m2", CursedUnstableNugget::new, Item.Properties::new);
    /**
     * Tag sets for three alkali metals made from the bare name; each ingot beneath is a plain
     * item, not a shape item tied to these tags.
     */
    public static final MaterialTags POTASSIUM = MaterialTags.of("potassium");
    public static final Reg.Handle<Item> INGOT_POTASSIUM = cursedResourcePlain("ingot_potassium", "cytavo/ingots/ingot_potassium");
    public static final MaterialTags RUBIDIUM = MaterialTags.of("rubidium");
    public static final Reg.Handle<Item> INGOT_RUBIDIUM = cursedResourcePlain("ingot_rubidium", "cytavo/ingots/ingot_rubidium");
    public static final MaterialTags FRANCIUM = MaterialTags.of("francium");
    public static final Reg.Handle<Item> INGOT_FRANCIUM = cursedResourcePlain("ingot_francium", "cytavo/ingots/ingot_francium");
    /**
     * Registered as a plain item, then linked through materialShape to the base mod's SCHRARANIUM
     * material as its NUGGET shape.
     */
    public static final Reg.Handle<Item> NUGGET_SCHRARANIUM = cursedResourcePlain("nugget_schraranium", "resources/nuggets/schraranium")
            .materialShape(Materials.SCHRARANIUM, MaterialShape.NUGGET);
    /**
     * A plain item with default properties and no other behaviour set here.
     */
    public static final Reg.Handle<Item> NOTHING = Cursed.REG.item("nothing", Item::new, Item.Properties::new);
    public static final Reg.Handle<Item> PARTICLE_TAINT = plain("particle_taint");
    public static final Reg.Handle<Item> PARTICLE_CLOUD = plain("particle_cloud");
    public static final Reg.Handle<Item> GRENADE_CLOUD = plain("grenade_cloud");
    public static final Reg.Handle<Item> GRENADE_PINK_CLOUD = plain("grenade_pink_cloud");
    /**
     * Stack size is capped at 1 for upgrades, elevator parts, lenses and crucifixes, so each stack
     * holds a single item.
     */
    public static final Reg.Handle<ControlUpgradeItem> UPGRADE_CONTROL = Cursed.REG.item(
            "upgrade_control",
            ControlUpgradeItem::new,
            () -> new Item.Properties().stacksTo(1)
    );
    /**
     * Properties come from RadGlassesItem.properties rather than a bare Item.Properties, so the
     * glasses' own settings are applied when the item is built.
     */
    public static final Reg.Handle<RadGlassesItem> RADGLASSES = Cursed.REG.item(
            "radglasses",
            RadGlassesItem::new,
            RadGlassesItem::properties
    );
    public static final Reg.Handle<AdvisorItem> ADVISOR = Cursed.REG.item("advisor", AdvisorItem::new, Item.Properties::new);
    public static final Reg.Handle<Item> POWDER_DIGAMMITITE = Cursed.REG.item("powder_digammitite", Item::new, Item.Properties::new);
    public static final Reg.Handle<Item> POWDER_DIGAMMITITE_TINY = Cursed.REG.item("powder_digammitite_tiny", Item::new, Item.Properties::new);
    public static final Reg.Handle<Item> PARTICLE_DINEUTRON = Cursed.REG.item("particle_dineutron", Item::new, Item.Properties::new);
    /**
     * All three NC279 shapes go through the local shape() helper, which takes the item id from
     * MaterialShapeRoster for MAT_NC279 and the given shape; the string argument is passed in but
     * does not affect the id.
     */
    public static final Reg.Handle<MaterialShapeItem> INGOT_NC279 = shape(MaterialShape.INGOT,  "item.ingot_nc279.name");
    public static final Reg.Handle<MaterialShapeItem> POWDER_NC279 = shape(MaterialShape.DUST,   "item.powder_nc279.name");
    public static final Reg.Handle<MaterialShapeItem> BILLET_NC279 = shape(MaterialShape.BILLET, "item.billet_nc279.name");
    /**
     * The NC279 RTG pellet stacks to 1, unlike the plain fissium pellet above, which stacks
     * normally.
     */
    public static final Reg.Handle<NucliumRTGPellet> PELLET_RTG_NC279 = Cursed.REG.item("pellet_rtg_nc279", NucliumRTGPellet::new, () -> new Item.Properties().stacksTo(1));
    /**
     * New identifiers start with the FLUID_IDENTIFIER component set to FluidIdentifierData.EMPTY,
     * so a fresh stack always carries that component.
     */
    public static final Reg.Handle<FuzzyIdentifierItem> FUZZY_IDENTIFIER = Cursed.REG.item(
            "fuzzy_identifier",
            FuzzyIdentifierItem::new,
            () -> new Item.Properties()
                    .stacksTo(1)
                    .component(ModDataComponents.FLUID_IDENTIFIER.get(), FluidIdentifierData.EMPTY)
    );
    /**
     * Arguments are, in order, maximum, field, drain, energy and the outer and inner colours, all
     * handed to DfcFocusLensItem by lens().
     */
    public static final Reg.Handle<DfcFocusLensItem> AMS_FOCUS_BLANK = lens("ams_focus_blank", 400_000L, 0.5F, 1.75F, 1F, 0x121212, 0x646464);
    /**
     * 2_500_000_000 is larger than Integer.MAX_VALUE (2,147,483,647), so the L suffix is needed
     * for this literal to compile; the same holds for the safe lens's 5_000_000_000.
     */
    public static final Reg.Handle<DfcFocusLensItem> AMS_FOCUS_LIMITER = lens("ams_focus_limiter", 2_500_000_000L, 1.5F, 1.75F, 0.8F, 0x1733, 0x7F7F7F);
    public static final Reg.Handle<DfcFocusLensItem> AMS_FOCUS_BOOSTER = lens("ams_focus_booster", 100_000_000L, 0.8F, 0.5F, 1.35F, 0x4f1600, 0x7F7F7F);
    public static final Reg.Handle<DfcFocusLensItem> AMS_FOCUS_OMEGA = lens("ams_focus_omega", 1_000_000_000L, 5F, 10F, 3.5F, 0x64001E, 0x9A9A9A);
    public static final Reg.Handle<DfcFocusLensItem> AMS_FOCUS_SAFE = lens("ams_focus_safe", 5_000_000_000L, 8F, 4.5F, 0.1F, 0x166800, 0x73EC51);
    /**
     * The boolean goes to DfcCrucifixItem as its survival flag: false for the tool version and
     * true for the survival one.
     */
    public static final Reg.Handle<DfcCrucifixItem> FIX_TOOL = item("fix_tool", false, "crucifix");
    public static final Reg.Handle<DfcCrucifixItem> FIX_SURVIVAL = item("fix_survival", true, "fix_survival");
    /**
     * Each shrapnel id gets a "dfcsh_" prefix from dfcShrapnelItem, so "cable" registers as
     * "dfcsh_cable"; the public overload below maps AbsorberShrapnelEntity kinds back to these
     * five handles.
     */
    public static final Reg.Handle<Item> DFCSH_CABLE = dfcShrapnelItem("cable", "framecable");
    public static final Reg.Handle<Item> DFCSH_CORE = dfcShrapnelItem("core", "core");
    public static final Reg.Handle<Item> DFCSH_CORNER = dfcShrapnelItem("corner", "framecorner");
    public static final Reg.Handle<Item> DFCSH_FRONT = dfcShrapnelItem("front", "framefront");
    public static final Reg.Handle<Item> DFCSH_BEAM = dfcShrapnelItem("beam", "framebeam");
    public static final Reg.Handle<Item> SAT_HEAD_LASER = Cursed.REG.item("sat_head_laser", Item::new, Item.Properties::new);
    /**
     * The piece and the shrapnel are built with canRestore set to true and the shard with false;
     * the last argument is the translation key handed to PWRDebrisItem.
     */
    public static final Reg.Handle<PWRDebrisItem> LWR_PIECE = pwrDebrisItem("lwr_piece", PWRDebrisKind.CONCRETE, true, "item.lwrdebris.piece");
    public static final Reg.Handle<PWRDebrisItem> LWR_SHRAPNEL = pwrDebrisItem("lwr_shrapnel", PWRDebrisKind.SHRAPNEL, true, "item.lwrdebris.shrapnel");
    public static final Reg.Handle<PWRDebrisItem> LWR_SHARD = pwrDebrisItem("lwr_shard", PWRDebrisKind.BLANK, false, "item.lwrdebris.shard");
    public static final Reg.Handle<Item> BLANKET_MYSTICITE = Cursed.REG.item("blanket_mysticite", Item::new, Item.Properties::new);
    public static final Reg.Handle<Item> BLANKET_MYSTICITE_BUNDLE = Cursed.REG.item("blanket_mysticite_bundle", Item::new, Item.Properties::new);
    public static final Reg.Handle<Item> PARTICLE_CHYDALIUM = Cursed.REG.item("particle_chydalium", Item::new, Item.Properties::new);
    public static final Reg.Handle<AbsorptionParticleItem> PARTICLE_ABSORPTION = Cursed.REG.item("particle_absorption", AbsorptionParticleItem::new, Item.Properties::new);
    public static final MaterialTags MYSTICITE = CursedMaterials.MYSTICITE;
    public static final Reg.Handle<Item> PLATE_MYSTICITE = Cursed.REG.item("plate_mysticite", Item::new, Item.Properties::new);
    // SolBlaster items and materials
    public static final Reg.Handle<Item> INGOT_FISSIUM = Cursed.REG.item("ingot_fissium", Item::new, Item.Properties::new).materialShape(SolBlasterMaterials.FISSIUM_METAL, MaterialShape.INGOT);
    public static final Reg.Handle<Item> BILLET_FISSIUM = Cursed.REG.item("billet_fissium", Item::new, Item.Properties::new).materialShape(SolBlasterMaterials.FISSIUM_METAL, MaterialShape.BILLET);
    public static final Reg.Handle<Item> INGOT_FISSITE = Cursed.REG.item("ingot_fissite", Item::new, Item.Properties::new).materialShape(SolBlasterMaterials.FISSITE_ALLOY, MaterialShape.INGOT);
    public static final Reg.Handle<Item> PLATE_FISSITE = Cursed.REG.item("plate_fissite", Item::new, Item.Properties::new).materialShape(SolBlasterMaterials.FISSITE_ALLOY, MaterialShape.PLATE);
    /**
     * The mysticite ingot uses its own MysticiteIngotItem class but still gets the INGOT shape of
     * the SolBlaster MYSTICITE material, unlike the plain Item classes used for the fissium and
     * fissite items.
     */
    public static final Reg.Handle<MysticiteIngotItem> INGOT_MYSTICITE = Cursed.REG.item("ingot_mysticite", MysticiteIngotItem::new, Item.Properties::new).materialShape(SolBlasterMaterials.MYSTICITE, MaterialShape.INGOT);
    public static final Reg.Handle<Item> CELLS_FISSITE = Cursed.REG.item("cells_fissite", Item::new, Item.Properties::new);
    public static final Reg.Handle<Item> CELLS_MYSTICITE = Cursed.REG.item("cells_mysticite", Item::new, Item.Properties::new);
    public static final Reg.Handle<Item> BLANKET_FISSITE = Cursed.REG.item("blanket_fissite", Item::new, Item.Properties::new);
    public static final Reg.Handle<Item> BLANKET_FISSITE_BUNDLE = Cursed.REG.item("blanket_fissite_bundle", Item::new, Item.Properties::new);
    /**
     * shield() builds the id "<kind id>_shield" and the properties from the same kind, so each
     * CursedShieldKind value maps to exactly one shield item.
     */
    public static final Reg.Handle<CursedShieldItem> STEEL_SHIELD = shield(CursedShieldKind.STEEL);
    public static final Reg.Handle<CursedShieldItem> TITANIUM_SHIELD = shield(CursedShieldKind.TITANIUM);
    public static final Reg.Handle<CursedShieldItem> ELEC_SHIELD = shield(CursedShieldKind.ELEC);
    public static final Reg.Handle<CursedShieldItem> PU238_SHIELD = shield(CursedShieldKind.PU238);
    public static final Reg.Handle<CursedShieldItem> FISSITE_SHIELD = shield(CursedShieldKind.FISSITE);
    public static final Reg.Handle<CursedShieldItem> MYSTICITE_SHIELD = shield(CursedShieldKind.MYSTICITE);
    /**
     * This is a common tag key shared across mods, not one in the cytavo namespace. Items placed
     * in it are meant to stay out of recipe viewers.
     */
    public static final TagKey<Item> AM_RIFLE_HIDDEN = TagKey.create(
            Registries.ITEM,
            Identifier.parse("c:hidden_from_recipe_viewers")
    );
    public static final Reg.Handle<Item> CELLS_MYSTICITE_FILLED = Cursed.REG.item("cells_mysticite_filled", Item::new, Item.Properties::new);

    /**
     * Beam bullet for the rifle: no spread, a life of 5, penetration on, and rotation rendering
     * off. Damage is applied only in the impact callback below.
     */
    public static final BulletConfig AM_RIFLE_BULLET = new BulletConfig()
            .setupDamageClass(ModDamageTypes.LASER)
            .setBeam()
            .setSpread(0.00F)
            .setLife(5)
            .setRenderRotations(false)
            .setDoesPenetrate(true)
            .setOnBeamImpact((beam, hit) -> {
                // Non-entity hits such as blocks fall through and deal nothing.
                if (hit instanceof EntityHitResult entityHit) {
                    Entity target = entityHit.getEntity();
                    // A living target already at zero health or below is skipped, so a penetrating
                    // beam that reaches a dying entity adds no further hits; non-living entities
                    // are always hurt.
                    if (target instanceof LivingEntity living && living.getHealth() <= 0F) return;
                    // The cast requires the impact to run on the server side; with a client level
                    // it would throw ClassCastException.
                    ServerLevel server = (ServerLevel)beam.level();
                    // The beam is the direct source and its thrower is the causing entity, so kill
                    // credit goes to whoever fired. lookupOrThrow and getOrThrow throw if
                    // cytavo:am_rifle is not in the damage type registry. That means the data pack
                    // must define it.
                    DamageSource source = new DamageSource(
                            server.registryAccess()
                                    .lookupOrThrow(Registries.DAMAGE_TYPE)
                                    .getOrThrow(AM_RIFLE_DAMAGE),
                            beam,
                            beam.getThrower()
                    );
                    // The amount is the beam's own damage field, and the source is wrapped by
                    // ModifiedDamageSource.bypassingCooldown before it is applied.
                    target.hurtServer(
                            server,
                            ModifiedDamageSource.bypassingCooldown(source),
                            beam.damage
                    );
                }
            });
    /**
     * The gun factory reads AM_RIFLE_BULLET through the infinite magazine, which is why the bullet
     * field must stay declared above this one. Animations come from animation() in this class,
     * while fire, primary action and sound orchestration come from AMRifleItem.
     */
    public static final Reg.Handle<AMRifleItem> GUN_CYTAVO_AMRIFLE = Cursed.REG.item(
            "gun_cytavo_amrifle",
            properties -> new AMRifleItem(
                    properties,
                    GunConfig.builder()
                            .dura(50.0f)
                            .draw(10)
                            .crosshair(Crosshair.CIRCLE)
                            .rec(Receiver.builder()
                                    .dmg(200.0f)
                                    .mag(new MagazineInfinite(AM_RIFLE_BULLET))
                                    .offset(0.75, -1.5 / 16, -3.0 / 16)
                                    .setupStandardFire()
                                    .fire(AMRifleItem::fire))
                            .setupStandardConfiguration()
                            .pp(AMRifleItem::primary)
                            .anim(CursedItems::animation)
                            .orchestra(AMRifleItem::orchestra)
            ),
            Item.Properties::new
    );
    /**
     * The empty rod has its own class; each filled rod below is produced by CytavoFuelContent.rod
     * from one CytavoFuelDefinition constant.
     */
    public static final Reg.Handle<EmptyCytavoFuelItem> CYTAVO_ROD = Cursed.REG.item("cytavo_rod", EmptyCytavoFuelItem::new, Item.Properties::new);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_U238 = CytavoFuelContent.rod(CytavoFuelDefinition.U238);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_NU = CytavoFuelContent.rod(CytavoFuelDefinition.NU);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_MEU235 = CytavoFuelContent.rod(CytavoFuelDefinition.MEU235);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_HEU233 = CytavoFuelContent.rod(CytavoFuelDefinition.HEU233);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_HEU235 = CytavoFuelContent.rod(CytavoFuelDefinition.HEU235);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_THMEU = CytavoFuelContent.rod(CytavoFuelDefinition.THMEU);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_LEPU239 = CytavoFuelContent.rod(CytavoFuelDefinition.LEPU239);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_MEPU239 = CytavoFuelContent.rod(CytavoFuelDefinition.MEPU239);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_HEPU239 = CytavoFuelContent.rod(CytavoFuelDefinition.HEPU239);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_HEPU241 = CytavoFuelContent.rod(CytavoFuelDefinition.HEPU241);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_LEAM242 = CytavoFuelContent.rod(CytavoFuelDefinition.LEAM242);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_MEAM242 = CytavoFuelContent.rod(CytavoFuelDefinition.MEAM242);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_HEAM241 = CytavoFuelContent.rod(CytavoFuelDefinition.HEAM241);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_HEAM242 = CytavoFuelContent.rod(CytavoFuelDefinition.HEAM242);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_MENP237 = CytavoFuelContent.rod(CytavoFuelDefinition.MENP237);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_HENP237 = CytavoFuelContent.rod(CytavoFuelDefinition.HENP237);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_MOX = CytavoFuelContent.rod(CytavoFuelDefinition.MOX);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_LESA326 = CytavoFuelContent.rod(CytavoFuelDefinition.LESA326);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_MESA326 = CytavoFuelContent.rod(CytavoFuelDefinition.MESA326);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_HESA326 = CytavoFuelContent.rod(CytavoFuelDefinition.HESA326);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_SA326 = CytavoFuelContent.rod(CytavoFuelDefinition.SA326);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_LEAUS = CytavoFuelContent.rod(CytavoFuelDefinition.LEAUS);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_HEAUS = CytavoFuelContent.rod(CytavoFuelDefinition.HEAUS);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_RA226BE = CytavoFuelContent.rod(CytavoFuelDefinition.RA226BE);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_PO210BE = CytavoFuelContent.rod(CytavoFuelDefinition.PO210BE);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_PU238BE = CytavoFuelContent.rod(CytavoFuelDefinition.PU238BE);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_PU238 = CytavoFuelContent.rod(CytavoFuelDefinition.PU238);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_PO210 = CytavoFuelContent.rod(CytavoFuelDefinition.PO210);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_SA327 = CytavoFuelContent.rod(CytavoFuelDefinition.SA327);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_LITHIUM = CytavoFuelContent.rod(CytavoFuelDefinition.LITHIUM);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_PU240 = CytavoFuelContent.rod(CytavoFuelDefinition.PU240);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDURANIUM = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDURANIUM);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDNATURALURANIUM = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDNATURALURANIUM);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDURANIUM233 = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDURANIUM233);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDURANIUM235 = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDURANIUM235);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDURANIUM238 = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDURANIUM238);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDPLUTONIUM = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDPLUTONIUM);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDTHORIUM = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDTHORIUM);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDMOX = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDMOX);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDSCHRABIDIUM = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDSCHRABIDIUM);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDMESA326 = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDMESA326);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDHESA326 = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDHESA326);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDSA326 = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDSA326);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DEPLETEDSA327 = CytavoFuelContent.rod(CytavoFuelDefinition.DEPLETEDSA327);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_LEAD = CytavoFuelContent.rod(CytavoFuelDefinition.LEAD);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_BALEFIRE = CytavoFuelContent.rod(CytavoFuelDefinition.BALEFIRE);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_BLAZINGBALEFIRE = CytavoFuelContent.rod(CytavoFuelDefinition.BLAZINGBALEFIRE);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_NPU = CytavoFuelContent.rod(CytavoFuelDefinition.NPU);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_TH232 = CytavoFuelContent.rod(CytavoFuelDefinition.TH232);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_AU198 = CytavoFuelContent.rod(CytavoFuelDefinition.AU198);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_PB209 = CytavoFuelContent.rod(CytavoFuelDefinition.PB209);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_POTENTIALINSTANTBLOWOUTAPPLICATOR = CytavoFuelContent.rod(CytavoFuelDefinition.POTENTIALINSTANTBLOWOUTAPPLICATOR);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_YHXXX = CytavoFuelContent.rod(CytavoFuelDefinition.YHXXX);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_DGOMEGA = CytavoFuelContent.rod(CytavoFuelDefinition.DGOMEGA);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_KYS3000 = CytavoFuelContent.rod(CytavoFuelDefinition.KYS3000);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_SHITFUCKIUM = CytavoFuelContent.rod(CytavoFuelDefinition.SHITFUCKIUM);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_CATSMILIUM = CytavoFuelContent.rod(CytavoFuelDefinition.CATSMILIUM);
    public static final Reg.Handle<CytavoFuelItem> CYTAVO_ROD_CONFUSIUM = CytavoFuelContent.rod(CytavoFuelDefinition.CONFUSIUM);
    /**
     * Repeats all 58 rod fields above in the same order; a new rod needs a field and an entry
     * here, or code that loops over this list will miss it.
     */
    public static final List<Reg.Handle<CytavoFuelItem>> CYTAVO_RODS = List.of(
            CYTAVO_ROD_U238,
            CYTAVO_ROD_NU,
            CYTAVO_ROD_MEU235,
            CYTAVO_ROD_HEU233,
            CYTAVO_ROD_HEU235,
            CYTAVO_ROD_THMEU,
            CYTAVO_ROD_LEPU239,
            CYTAVO_ROD_MEPU239,
            CYTAVO_ROD_HEPU239,
            CYTAVO_ROD_HEPU241,
            CYTAVO_ROD_LEAM242,
            CYTAVO_ROD_MEAM242,
            CYTAVO_ROD_HEAM241,
            CYTAVO_ROD_HEAM242,
            CYTAVO_ROD_MENP237,
            CYTAVO_ROD_HENP237,
            CYTAVO_ROD_MOX,
            CYTAVO_ROD_LESA326,
            CYTAVO_ROD_MESA326,
            CYTAVO_ROD_HESA326,
            CYTAVO_ROD_SA326,
            CYTAVO_ROD_LEAUS,
            CYTAVO_ROD_HEAUS,
            CYTAVO_ROD_RA226BE,
            CYTAVO_ROD_PO210BE,
            CYTAVO_ROD_PU238BE,
            CYTAVO_ROD_PU238,
            CYTAVO_ROD_PO210,
            CYTAVO_ROD_SA327,
            CYTAVO_ROD_LITHIUM,
            CYTAVO_ROD_PU240,
            CYTAVO_ROD_DEPLETEDURANIUM,
            CYTAVO_ROD_DEPLETEDNATURALURANIUM,
            CYTAVO_ROD_DEPLETEDURANIUM233,
            CYTAVO_ROD_DEPLETEDURANIUM235,
            CYTAVO_ROD_DEPLETEDURANIUM238,
            CYTAVO_ROD_DEPLETEDPLUTONIUM,
            CYTAVO_ROD_DEPLETEDTHORIUM,
            CYTAVO_ROD_DEPLETEDMOX,
            CYTAVO_ROD_DEPLETEDSCHRABIDIUM,
            CYTAVO_ROD_DEPLETEDMESA326,
            CYTAVO_ROD_DEPLETEDHESA326,
            CYTAVO_ROD_DEPLETEDSA326,
            CYTAVO_ROD_DEPLETEDSA327,
            CYTAVO_ROD_LEAD,
            CYTAVO_ROD_BALEFIRE,
            CYTAVO_ROD_BLAZINGBALEFIRE,
            CYTAVO_ROD_NPU,
            CYTAVO_ROD_TH232,
            CYTAVO_ROD_AU198,
            CYTAVO_ROD_PB209,
            CYTAVO_ROD_POTENTIALINSTANTBLOWOUTAPPLICATOR,
            CYTAVO_ROD_YHXXX,
            CYTAVO_ROD_DGOMEGA,
            CYTAVO_ROD_KYS3000,
            CYTAVO_ROD_SHITFUCKIUM,
            CYTAVO_ROD_CATSMILIUM,
            CYTAVO_ROD_CONFUSIUM
    );
    /**
     * Each waste item is a DepletedFuelItem whose DECAY_HEAT component starts at false; waste()
     * also marks that component as item state with .state(DECAY_HEAT).
     */
    public static final Reg.Handle<DepletedFuelItem> WASTE_U238 = waste("waste_u238", "waste_uranium");
    public static final Reg.Handle<DepletedFuelItem> WASTE_MES = waste("waste_mes", "waste_schrabidium");
    public static final Reg.Handle<DepletedFuelItem> WASTE_HES = waste("waste_hes", "waste_schrabidium");
    public static final Reg.Handle<DepletedFuelItem> WASTE_SCH = waste("waste_sch", "waste_schrabidium");
    public static final Reg.Handle<DepletedFuelItem> WASTE_SOL = waste("waste_sol", "waste_schrabidium");
    /**
     * The five waste handles in declaration order, kept so callers can loop over them.
     */
    public static final List<Reg.Handle<DepletedFuelItem>> CYTAVO_FUEL_WASTES = List.of(
            WASTE_U238,
            WASTE_MES,
            WASTE_HES,
            WASTE_SCH,
            WASTE_SOL
    );
    /**
     * The KYS billet is registered with its own CytavoKysBillet class and default properties.
     */
    public static final Reg.Handle<CytavoKysBillet> BILLET_KYS = Cursed.REG.item("billet_kys", CytavoKysBillet::new, Item.Properties::new);
    /**
     * The three DNA items are plain items built by dna() with default properties.
     */
    public static final Reg.Handle<Item> DNA_FELID = dna("dna_felid");
    public static final Reg.Handle<Item> DNA_CANID = dna("dna_canid");
    public static final Reg.Handle<Item> DNA_EEVEE = dna("dna_eevee");
    /**
     * Places the base mod's bobblehead block with the CYTAVO kind; ModBlocks.BOBBLEHEAD.get() runs
     * inside the factory, so that block must be registered before this item is built.
     */
    public static final Reg.Handle<TrinketBlockItem<PWRBobbleContent.Kind>> BOBBLEHEAD_CYTAVO = Cursed.REG.item(
            "bobblehead_cytavo",
            properties -> new TrinketBlockItem(
                    ModBlocks.BOBBLEHEAD.get(),
                    properties,
                    PWRBobbleContent.Kind.CYTAVO
            ),
            Item.Properties::new
    );
    /**
     * Each pack is built by CursedBatteryPacks.pack from a name and two long values whose meaning
     * is set by that class.
     */
    public static final Reg.Handle<CursedBatteryPackItem> BATTERY_PACK_BATTERY_DESH = CursedBatteryPacks.pack("desh", 175_000L, 18_000L);
    public static final Reg.Handle<CursedBatteryPackItem> BATTERY_PACK_BATTERY_EUPHEMIUM = CursedBatteryPacks.pack("euphemium", 1_500_000L, 18_000L);
    public static final Reg.Handle<CursedBatteryPackItem> BATTERY_PACK_BATTERY_SLOP = CursedBatteryPacks.pack("slop", 12_222_222L, 12_000L);
    /**
     * 16_666_666_667 and the electro pack's 166_666_666_667 go beyond the int range, so these
     * literals need the L suffix.
     */
    public static final Reg.Handle<CursedBatteryPackItem> BATTERY_PACK_BATTERY_SPK = CursedBatteryPacks.pack("spk", 16_666_666_667L, 6_000L);
    public static final Reg.Handle<CursedBatteryPackItem> BATTERY_PACK_BATTERY_ELECTRO = CursedBatteryPacks.pack("electro", 166_666_666_667L, 6_000L);
    public static final Reg.Handle<CursedBatteryPackItem> BATTERY_PACK_BATTERY_SATURNITE = CursedBatteryPacks.pack("saturnite", 800_000L, 18_000L);
    /**
     * The muzzle and the custom nuke missile both stack to 1.
     */
    public static final Reg.Handle<CustomLoreItem> AMS_MUZZLE = Cursed.REG.item("ams_muzzle", CustomLoreItem::new, () -> new Item.Properties().stacksTo(1));
    public static final Reg.Handle<CustomNukeMissileItem> MISSILE_CUSTOMNUKE = Cursed.REG.item("missile_customnuke", CustomNukeMissileItem::new, () -> new Item.Properties().stacksTo(1));
    /**
     * Each chip item is bound to one ElevatorController.Chip constant through chip(), which also
     * caps the stack at 1.
     */
    public static final Reg.Handle<ElevatorChipItem> EV_CHIP_S6 = chip("ev_chip_s6", ElevatorController.Chip.S6, "chip_s6");
    public static final Reg.Handle<ElevatorChipItem> EV_CHIP_SKYLIFT = chip("ev_chip_skylift", ElevatorController.Chip.SKYLIFT, "chip_skylift");
    /**
     * Each style item carries a single ElevatorStyle value, set by style().
     */
    public static final Reg.Handle<ElevatorStyleItem> EV_S6FLOOR = style("ev_s6floor", ElevatorStyle.S6_FLOOR);
    public static final Reg.Handle<ElevatorStyleItem> EV_S6CEILING = style("ev_s6ceiling", ElevatorStyle.S6_CEILING);
    public static final Reg.Handle<ElevatorStyleItem> EV_S6DOOR = style("ev_s6door", ElevatorStyle.S6_DOOR);
    public static final Reg.Handle<ElevatorStyleItem> EV_S6WALL = style("ev_s6wall", ElevatorStyle.S6_WALL);
    public static final Reg.Handle<ElevatorStyleItem> EV_S6WINDOW = style("ev_s6window", ElevatorStyle.S6_WINDOW);
    public static final Reg.Handle<ElevatorStyleItem> EV_SKYLIFTDOOR = style("ev_skyliftdoor", ElevatorStyle.SKYLIFT_DOOR);
    /**
     * The elevator spawner is built with a false flag and starts with an empty CABIN component;
     * the weight spawner below uses true and gets no cabin component.
     */
    public static final Reg.Handle<ElevatorSpawnItem> EV_SPAWN = Cursed.REG.item(
            "ev_spawn",
            properties -> new ElevatorSpawnItem(false, properties),
            () -> new Item.Properties().stacksTo(1).component(CursedDataComponents.CABIN.get(), ElevatorCabinData.EMPTY)
    );
    public static final Reg.Handle<ElevatorSpawnItem> WEIGHT_SPAWN = Cursed.REG.item(
            "weight_spawn",
            properties -> new ElevatorSpawnItem(true, properties),
            () -> new Item.Properties().stacksTo(1)
    );
    /**
     * New radios start with the RADIO component set to ElevatorRadioData.SILENT.
     */
    public static final Reg.Handle<ElevatorRadioItem> EV_RADIO = Cursed.REG.item(
            "ev_radio",
            ElevatorRadioItem::new,
            () -> new Item.Properties().component(CursedDataComponents.RADIO.get(), ElevatorRadioData.SILENT)
    );

    /**
     * All three NC279 shapes are registered under the "cytavo" namespace for MAT_NC279. The item
     * id comes from the roster, not from the field name.
     */
    private static Reg.Handle<MaterialShapeItem> shape(MaterialShape shape, String sourceKey) {
        // The raw cast turns whatever handle registerNamed returns into
        // Reg.Handle<MaterialShapeItem> with no compile-time check.
        return (Reg.Handle) MaterialShapeRoster.registerNamed("cytavo", shape, CursedMaterials.MAT_NC279, Item.Properties::new);
    }
    /**
     * Wraps the ElevatorStyle in an ElevatorStyleItem that stacks to 1.
     */
    private static Reg.Handle<ElevatorStyleItem> style(String id, ElevatorStyle style) {
        return Cursed.REG.item(id, properties -> new ElevatorStyleItem(style, properties), () -> new Item.Properties().stacksTo(1));
    }

    /**
     * Binds the controller chip to a new ElevatorChipItem that stacks to 1.
     */
    private static Reg.Handle<ElevatorChipItem> chip(String id, ElevatorController.Chip chip, String texture) {
        return Cursed.REG.item(id, properties -> new ElevatorChipItem(chip, properties), () -> new Item.Properties().stacksTo(1));
    }

    /**
     * Registers id as a plain Item with default properties.
     */
    private static Reg.Handle<Item> dna(String id) {
        return Cursed.REG.item(id, Item::new, Item.Properties::new);
    }

    /**
     * The default DECAY_HEAT value of false is set in the properties, and state(DECAY_HEAT) on the
     * returned handle registers that component as state for the item.
     */
    private static Reg.Handle<DepletedFuelItem> waste(String id, String texture) {
        return Cursed.REG.item(
                id,
                DepletedFuelItem::new,
                () -> new Item.Properties().component(ModDataComponents.DECAY_HEAT.get(), false)
        ).state(ModDataComponents.DECAY_HEAT);
    }

    /**
     * fluid.get() runs only when the item factory runs, so the fluid's registration must come
     * first. Buckets stack to 1 and leave an empty bucket behind when used in crafting.
     * CursedBucketItem.registerDispenser is queued to run after this item is registered.
     */
    private static Reg.Handle<CursedBucketItem> bucket(String id, RegistryHandle<? extends net.minecraft.world.level.material.Fluid> fluid, String key) {
        return Cursed.REG.item(
                id,
                properties -> new CursedBucketItem(fluid.get(), key, properties),
                () -> new Item.Properties().stacksTo(1).craftRemainder(Items.BUCKET)
        ).afterRegistration(CursedBucketItem::registerDispenser);
    }

    /**
     * Registers id as a plain Item with default properties, the same body as dna() and the two
     * plain helpers further down.
     */
    private static Reg.Handle<Item> plain(String id) {
        return Cursed.REG.item(id, Item::new, Item.Properties::new);
    }

    /**
     * Changes the shared Materials.OSMIRIDIUM object, so it runs once, during static
     * initialization, when the POWDER_OSMIRIDIUM field is set.
     */
    private static Reg.Handle<MaterialShapeItem> powder() {
        // Adds DUST to the material's member shapes and names that shape "powder_osmiridium"
        // before registerNamed is called for the same material and shape on the next line.
        Materials.OSMIRIDIUM.addMemberShapes(MaterialShape.DUST).addNamedId(MaterialShape.DUST, "powder_osmiridium");
        return (Reg.Handle) MaterialShapeRoster.registerNamed("cytavo", MaterialShape.DUST, Materials.OSMIRIDIUM, Item.Properties::new);
    }

    /**
     * Registers id as a plain Item with default properties; the body is identical to
     * cursedSimplePlain.
     */
    private static Reg.Handle<Item> cursedResourcePlain(String id, String texture) {
        return Cursed.REG.item(id, Item::new, Item.Properties::new);
    }

    /**
     * Registers id as a plain Item with default properties, used by the chydalium items and the
     * simple components.
     */
    private static Reg.Handle<Item> cursedSimplePlain(String id, String texture) {
        return Cursed.REG.item(id, Item::new, Item.Properties::new);
    }

    /**
     * The survival flag is captured by the factory lambda and passed to DfcCrucifixItem when the
     * item is built; the stack size is 1.
     */
    private static Reg.Handle<DfcCrucifixItem> item(String name, boolean survival, String texture) {
        return Cursed.REG.item(name, p -> new DfcCrucifixItem(survival, p), () -> new Item.Properties().stacksTo(1));
    }

    /**
     * Passes all six lens values unchanged to DfcFocusLensItem, adding the properties last, with a
     * stack size of 1.
     */
    private static Reg.Handle<DfcFocusLensItem> lens(String name, long maximum, float field, float drain, float energy, int outer, int inner) {
        return Cursed.REG.item(name, p -> new DfcFocusLensItem(maximum, field, drain, energy, outer, inner, p), () -> new Item.Properties().stacksTo(1));
    }

    /**
     * Builds the registry id as "dfcsh_" + id; for example, "beam" gives "dfcsh_beam".
     */
    private static Reg.Handle<Item> dfcShrapnelItem(String id, String texture) {
        return Cursed.REG.item("dfcsh_" + id, Item::new, Item.Properties::new);
    }

    /**
     * Looks up the shrapnel item that matches an absorber shrapnel kind, for use at runtime; each
     * branch calls get(), so this only works after item registration is done.
     */
    public static Item dfcShrapnelItem(AbsorberShrapnelEntity.Kind kind) {
        // The switch has no default branch, so every Kind constant needs its own case; adding a
        // constant without one stops this switch expression from compiling.
        return switch (kind) {
            case CABLE -> DFCSH_CABLE.get();
            case CORE -> DFCSH_CORE.get();
            case CORNER -> DFCSH_CORNER.get();
            case FRONT -> DFCSH_FRONT.get();
            case BEAM -> DFCSH_BEAM.get();
        };
    }

    /**
     * Passes the kind, the restore flag and the translation key to PWRDebrisItem, with default
     * properties.
     */
    private static Reg.Handle<PWRDebrisItem> pwrDebrisItem(String id, PWRDebrisKind kind, boolean canRestore, String name) {
        return Cursed.REG.item(id, properties -> new PWRDebrisItem(properties, kind, canRestore, name), Item.Properties::new);
    }

    /**
     * Animation factory for the rifle, taking the stack and the animation type; only EQUIP and
     * CYCLE get animations here.
     */
    public static BusAnimation animation(ItemStack stack, AnimationEnums.GunAnimation type) {
        return switch (type) {
            // EQUIP jumps the first axis to 60 with zero duration, then eases it back to 0 over a
            // duration of 500 with SIN_DOWN.
            case AnimationEnums.GunAnimation.EQUIP -> new BusAnimation()
                    .addBus("EQUIP", new AnimationSequence().to(60, 0, 0, 0).to(0, 0, 0, 500, BusAnimationKeyframe.IType.SIN_DOWN)
                    );
            // All four CYCLE buses hold or build up for 550. RECOIL then kicks z to -0.5 over 50
            // and returns over 150, ending at 750. CYCLE waits until 700, then turns z to 22.5,
            // ending at 1050. COUNT jumps to 9999 at 550. CHARGE eases z to -0.5 during the first
            // 550, then snaps back over 30.
            case AnimationEnums.GunAnimation.CYCLE -> new BusAnimation()
                    .addBus("RECOIL", new AnimationSequence().to(0, 0, 0, 550).to(0, 0, -0.5, 50, BusAnimationKeyframe.IType.SIN_DOWN).to(0, 0, 0, 150, BusAnimationKeyframe.IType.SIN_FULL))
                    .addBus("CYCLE", new AnimationSequence().to(0, 0, 0, 550).to(0, 0, 0, 150).to(0, 0, 22.5, 350))
                    .addBus("COUNT", new AnimationSequence().to(0, 0, 0, 550).to(9999, 0, 0, 0))
                    .addBus("CHARGE", new AnimationSequence().to(0, 0, -0.5, 550, BusAnimationKeyframe.IType.SIN_UP).to(0, 0, 0, 30, BusAnimationKeyframe.IType.SIN_DOWN));
            // Every other animation type gets null, so callers of this factory must handle a
            // missing animation.
            default -> null;
        };
    }

    /**
     * The id and the properties both come from the kind; for example, a kind id of "steel" gives
     * "steel_shield" and the repair tag "cytavo:repairs_steel_shield".
     */
    private static Reg.Handle<CursedShieldItem> shield(CursedShieldKind kind) {
        return Cursed.REG.item(
                kind.id() + "_shield",
                properties -> new CursedShieldItem(properties, kind),
                () -> properties(kind)
        );
    }

    /**
     * The BLOCKS_ATTACKS component is delayed because the bypass tag is resolved through the
     * registry context. That context does not exist yet when the properties are first built. The
     * repair tag name is derived from the kind id: an id of "x" gives "cytavo:repairs_x_shield",
     * matching the "x_shield" item id from shield().
     */
    private static Item.Properties properties(CursedShieldKind kind) {
        // The tag is made from the kind id alone, so two kinds with the same id would share both a
        // repair tag and an item id.
        TagKey<Item> repair = TagKey.create(Registries.ITEM, Identifier.parse("cytavo:repairs_" + kind.id() + "_shield"));
        // Shields stack to 1, can only be equipped in the offhand, and use the shield break sound.
        // In the blocking component the block delay is 0.25 seconds and the disable cooldown scale
        // is 1.0. Blocking covers a 90 degree horizontal angle for all damage types, with base 0
        // and factor 1, so a blocked hit of 8 is fully absorbed. The item loses durability only
        // for hits of 3 or more: a 10 damage hit costs 1 + 10 = 11 durability.
        Item.Properties result = new Item.Properties()
                .stacksTo(1)
                .repairable(repair)
                .equippableUnswappable(EquipmentSlot.OFFHAND)
                .delayedComponent(
                        DataComponents.BLOCKS_ATTACKS,
                        context -> new BlocksAttacks(
                                0.25F,
                                1.0F,
                                List.of(new BlocksAttacks.DamageReduction(90f, Optional.empty(), 0F, 1F)),
                                new BlocksAttacks.ItemDamageFunction(3F, 1F, 1F),
                                Optional.of(context.getOrThrow(DamageTypeTags.BYPASSES_SHIELD)),
                                Optional.of(SoundEvents.SHIELD_BLOCK),
                                Optional.of(SoundEvents.SHIELD_BREAK)
                        )
                )
                .component(DataComponents.BREAK_SOUND, SoundEvents.SHIELD_BREAK);
        // A kind whose durability is 0 gets no durability set, so that shield takes no wear; any
        // other value is used as the maximum durability.
        return kind.durability() == 0 ? result : result.durability(kind.durability());
    }

    /**
     * The private constructor blocks instantiation, since everything in this class is static.
     */
    private CursedItems() {
    }
}
