// Stand-in for the host mod (com.hbm): com.hbm.registration.Registrar, written from the addon's callers.
package com.hbm.registration;

import com.hbm.blocks.ModBlockEntities;
import com.hbm.blocks.ModBlocks;
import com.hbm.blocks.fluid.ClassicFluid;
import com.hbm.compat.computercraft.ComputerCraft;
import com.hbm.entity.ModEntities;
import com.hbm.handler.BossSpawnHandler;
import com.hbm.handler.EntityEffectHandler;
import com.hbm.handler.ImpactWorldHandler;
import com.hbm.handler.radiation.RadiationSystemNT;
import com.hbm.hazard.HazardSystem;
import com.hbm.inventory.BlockDataMenuType;
import com.hbm.inventory.BlockMenuType;
import com.hbm.items.ModCreativeTabs;
import com.hbm.items.ModDataComponents;
import com.hbm.items.ModItems;
import com.hbm.items.special.AntiSchrabidiumCellItem;
import com.hbm.items.special.UnstableItem;
import com.hbm.packet.layout.RBMKAutoCurveLayout;
import com.hbm.packet.layout.RBMKAutoFunctionLayout;
import com.hbm.platform.Caps;
import com.hbm.platform.ServerEvents;
import com.hbm.sound.ModSounds;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.predicates.DataComponentPredicate;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Static registration helpers. Each helper registers at once into the Minecraft registry it names and
 * returns a bound handle; kinds without a stand-in registry (codec types, ticket types, spawn rules,
 * synced data-pack registries) are kept in {@link #registered(String)} by kind. Blocks, items and the like
 * go through {@link Reg}. The registration window closes with {@link #runRegistration()}.
 */
public final class Registrar {
    private static final List<Runnable> ADDONS = new ArrayList<>();
    private static final Map<String, Map<Identifier, Object>> REGISTERED = new LinkedHashMap<>();
    private static boolean open = true;

    private Registrar() {
    }

    /**
     * NeoForge: an addon hands its registration to the host. Queued; {@link #runRegistration()} runs it when
     * the host's registration runs.
     */
    public static void addon(String modId, IEventBus modBus, Runnable register) {
        assertOpen("Registrar.addon(" + modId + ")");
        ADDONS.add(register);
        // The capabilities of the addon's machines go on the addon's own mod bus.
        modBus.addListener((RegisterCapabilitiesEvent event) -> com.hbm.capability.NtmCapabilities.registerCapabilities(event, modId));
    }

    /**
     * Loads the host's content holders (its own blocks, items, materials and shape items), once; the host
     * does this before any addon registers, so addons find the host's content in place.
     */
    public static void loadHostContent() {
        for (Class<?> holder : List.of(ModDataComponents.class, ModSounds.class, ModBlocks.class, ModItems.class,
                ModBlockEntities.class, ModEntities.class, com.hbm.particle.HbmParticles.class)) {
            try {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        com.hbm.items.special.Autogen.register("hbm");
    }

    /** Loads the host's content, then runs the registrations addons handed in, in order (NeoForge). */
    public static void runAddons() {
        loadHostContent();
        while (!ADDONS.isEmpty()) ADDONS.removeFirst().run();
    }

    /**
     * The host's registration: loads the host's content holders, runs the queued addon registrations in the
     * order they were handed in, registers every pending {@link Reg} entry, the host's creative tabs, its own payloads and
     * peripherals, and every capability provider, starts the host's server handlers (on ServerEvents: the data
     * groups' load, the ticks), then closes the window.
     */
    public static void runRegistration() {
        runAddons();
        Reg.registerPending();
        ModCreativeTabs.register();
        // The host's own payloads and, with CC: Tweaked there, its own peripherals.
        RBMKAutoCurveLayout.register();
        RBMKAutoFunctionLayout.register();
        if (ComputerCraft.LOADED) ComputerCraft.registerHost();
        com.hbm.capability.NtmCapabilities.declareAll(false);
        Caps.registerPending();
        // The data groups (the host's and every addon's) take their values from the data packs once they load.
        ServerEvents.DATA_LOADED.add(server -> com.hbm.data.DataGroups.load(server.registryAccess()));
        ServerEvents.TICK_POST.add(RadiationSystemNT::updateSystem);
        ServerEvents.TICK_POST.add(ImpactWorldHandler::onServerTick);
        ServerEvents.TICK_POST.add(server -> {
            for (ServerLevel level : server.getAllLevels()) {
                BossSpawnHandler.meteorUpdate(level);
                for (Entity entity : level.getAllEntities()) {
                    if (entity instanceof LivingEntity living) EntityEffectHandler.onUpdate(living);
                    else if (entity instanceof ItemEntity drop) updateDroppedItem(drop);
                }
            }
        });
        open = false;
    }

    /** The host's tick of an item lying on the ground: its hazards, then the item's own dropped behaviour. */
    private static void updateDroppedItem(ItemEntity drop) {
        HazardSystem.updateDroppedItem(drop);
        if (drop.isRemoved()) return;
        Item item = drop.getItem().getItem();
        if (item instanceof UnstableItem unstable) unstable.onDroppedTick(drop);
        else if (item instanceof AntiSchrabidiumCellItem cell) cell.updateDroppedItem(drop);
    }

    public static boolean isOpen() {
        return open;
    }

    /** Fails once registration has closed. */
    public static void assertOpen(String what) {
        if (!open) throw new IllegalStateException(what + " called after registration closed");
    }

    /** Entries kept by the stand-in for kinds without a Minecraft registry, by id. */
    public static Map<Identifier, Object> registered(String kind) {
        return REGISTERED.getOrDefault(kind, Map.of());
    }

    private static <T> RegistryHandle<T> keep(String kind, Identifier id, T value) {
        REGISTERED.computeIfAbsent(kind, unused -> new LinkedHashMap<>()).put(id, value);
        return RegistryHandle.bound(id, value);
    }

    private static <V, T extends V> RegistryHandle<T> register(Registry<V> registry, String id, T value) {
        Identifier key = Identifier.parse(id);
        return RegistryHandle.bound(key, Registry.register(registry, key, value));
    }

    public static RegistryHandle<SoundEvent> registerSound(String id) {
        Identifier key = Identifier.parse(id);
        return register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(key));
    }

    public static <T> RegistryHandle<DataComponentType<T>> registerDataComponent(String id, DataComponentType<T> type) {
        return register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, type);
    }

    public static <T extends ParticleType<?>> RegistryHandle<T> registerParticleType(String id, Supplier<T> type) {
        return register(BuiltInRegistries.PARTICLE_TYPE, id, type.get());
    }

    public static RegistryHandle<MobEffect> registerMobEffect(String id, Supplier<? extends MobEffect> effect) {
        return register(BuiltInRegistries.MOB_EFFECT, id, effect.get());
    }

    public static <T extends RecipeSerializer<?>> RegistryHandle<T> registerRecipeSerializer(String id, T serializer) {
        return register(BuiltInRegistries.RECIPE_SERIALIZER, id, serializer);
    }

    public static <T> RegistryHandle<T> registerCriterionTrigger(String id, T trigger) {
        return keep("trigger_type", Identifier.parse(id), trigger);
    }

    public static RegistryHandle<TicketType> registerTicketType(String id, Supplier<TicketType> type) {
        return keep("ticket_type", Identifier.parse(id), type.get());
    }

    public static <T> RegistryHandle<DataComponentPredicate.Type<T>> registerDataComponentPredicate(String id, Codec<T> codec) {
        return keep("data_component_predicate_type", Identifier.parse(id), new DataComponentPredicate.Type<>(codec));
    }

    /** Into the game's registry, so that BiomeSource.CODEC reads the type by its id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> RegistryHandle<MapCodec<T>> registerBiomeSource(String id, MapCodec<T> codec) {
        return register((Registry) BuiltInRegistries.BIOME_SOURCE, id, codec);
    }

    /** Into the game's registry of density function types. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> RegistryHandle<MapCodec<T>> registerDensityFunctionType(String id, MapCodec<T> codec) {
        return register((Registry) BuiltInRegistries.DENSITY_FUNCTION_TYPE, id, codec);
    }

    public static <T> RegistryHandle<MapCodec<T>> registerFeature(String id, MapCodec<T> codec) {
        return keep("feature", Identifier.parse(id), codec);
    }

    public static <T> RegistryHandle<MapCodec<T>> registerPlacementModifierType(String id, MapCodec<T> codec) {
        return keep("placement_modifier_type", Identifier.parse(id), codec);
    }

    public static <T> RegistryHandle<MapCodec<T>> registerStructureProcessorType(String id, MapCodec<T> codec) {
        return keep("structure_processor", Identifier.parse(id), codec);
    }

    /** A data-pack registry whose entries are synced to clients; kept by registry key with its codec. */
    public static <T> void registerSyncedDataPackRegistry(ResourceKey<Registry<T>> registry, Codec<T> codec) {
        keep("synced_data_pack_registry", registry.identifier(), codec);
        // Loaded with the world's data, from data/<namespace>/<registry namespace>/<registry path>/.
        RegistryDataLoader.WORLDGEN_REGISTRIES.add(new RegistryDataLoader.RegistryData<>(registry, codec));
    }

    /** Default attributes of a living entity type; kept by entity type id. */
    public static void registerLivingAttributes(Reg.EntityHandle<?> type, Supplier<?> attributes) {
        Reg.afterRegistration(type, unused -> keep("entity_attributes", type.id(), attributes.get()));
    }

    /** Natural spawn rule of an entity type; kept by entity type id. */
    public static <T extends Entity> void registerSpawnPlacement(Reg.EntityHandle<T> type, Object placement,
                                                                 Heightmap.Types heightmap, SpawnRule<T> rule) {
        keep("spawn_placement", type.id(), new SpawnPlacement<>(placement, heightmap, rule));
    }

    public record SpawnPlacement<T extends Entity>(Object placement, Heightmap.Types heightmap, SpawnRule<T> rule) {
    }

    @FunctionalInterface
    public interface SpawnRule<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random);
    }

    /** Fabric: a still/flowing pair of classic fluids registered under id and flowing_id. */
    public static ClassicFluid.Pair registerClassicFluid(String id, ClassicFluid.Spec spec) {
        Identifier stillId = Identifier.parse(id);
        Identifier flowingId = stillId.withPrefix("flowing_");
        RegistryHandle<ClassicFluid.Source> source = new RegistryHandle<>(stillId);
        RegistryHandle<ClassicFluid.Flowing> flowing = new RegistryHandle<>(flowingId);
        source.bind(Registry.register(BuiltInRegistries.FLUID, stillId, new ClassicFluid.Source(spec, source, flowing)));
        flowing.bind(Registry.register(BuiltInRegistries.FLUID, flowingId, new ClassicFluid.Flowing(spec, source, flowing)));
        return new ClassicFluid.Pair(source, flowing);
    }

    /** A menu built from the window id and the player's inventory alone. */
    public static <M extends AbstractContainerMenu> RegistryHandle<MenuType<M>> registerMenu(String id, MenuFactory<M> factory) {
        return register(BuiltInRegistries.MENU, id, new MenuType<M>(factory::create));
    }

    /**
     * A menu opened with extra data, sent with the codec; the factory gets the decoded data. The stand-in
     * has no client, so this menu type is only named and identified here.
     */
    public static <M extends AbstractContainerMenu> RegistryHandle<MenuType<M>> registerDataMenu(
            String id, DataMenuFactory<M> factory, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec) {
        return register(BuiltInRegistries.MENU, id, new MenuType<M>((window, inventory) -> {
            throw new UnsupportedOperationException(id + " opens with data");
        }));
    }

    /** A menu that the block entity of the given class builds (its createMenu). */
    public static <B extends BlockEntity, M extends AbstractContainerMenu> RegistryHandle<MenuType<M>> registerBlockEntityMenu(
            String id, Class<B> blockEntity) {
        return register(BuiltInRegistries.MENU, id, new MenuType<M>((window, inventory) -> {
            throw new UnsupportedOperationException(id + " is opened by its block entity");
        }));
    }

    /** A menu built by the factory from the block entity. */
    public static <B extends BlockEntity, M extends AbstractContainerMenu> BlockMenuType<B, M> registerBlockEntityMenu(
            String id, Class<B> blockEntity, BlockMenuFactory<B, M> factory) {
        RegistryHandle<MenuType<M>> type = registerBlockEntityMenu(id, blockEntity);
        return new BlockMenuType<>(type, blockEntity, factory);
    }

    /** A menu built by the factory from the block entity and data sent with the codec. */
    public static <B extends BlockEntity, M extends AbstractContainerMenu, D> BlockDataMenuType<B, M, D> registerBlockEntityMenu(
            String id, Class<B> blockEntity, StreamCodec<? super RegistryFriendlyByteBuf, D> codec,
            BlockDataMenuFactory<B, M, D> factory) {
        RegistryHandle<MenuType<M>> type = registerBlockEntityMenu(id, blockEntity);
        return new BlockDataMenuType<>(type, blockEntity, codec, factory);
    }

    @FunctionalInterface
    public interface MenuFactory<M extends AbstractContainerMenu> {
        M create(int id, Inventory inventory);
    }

    @FunctionalInterface
    public interface DataMenuFactory<M extends AbstractContainerMenu> {
        M create(int id, Inventory inventory, Object data);
    }

    @FunctionalInterface
    public interface BlockMenuFactory<B extends BlockEntity, M extends AbstractContainerMenu> {
        M create(int id, Inventory inventory, B blockEntity);
    }

    @FunctionalInterface
    public interface BlockDataMenuFactory<B extends BlockEntity, M extends AbstractContainerMenu, D> {
        M create(int id, Inventory inventory, B blockEntity, D data);
    }
}
