// Stand-in for the host mod (com.hbm): com.hbm.registration.Reg, written from the addon's callers.
package com.hbm.registration;

import com.hbm.client.model.BlockModel;
import com.hbm.inventory.material.Material;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.items.MaterialShapeRoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Deferred registration of blocks, items, block entity types and entity types. Entries are queued in
 * declaration order; {@link #registerPending()} (run by the host's registration, see
 * {@link Registrar#runRegistration()}) registers them into BuiltInRegistries kind by kind (blocks, items,
 * block entity types, entity types), then runs the afterRegistration actions. A handle asked for its value
 * before that registers its own entry on the spot.
 */
public final class Reg {
    private static final List<Handle<?>> PENDING = new ArrayList<>();
    private static final List<Runnable> AFTER = new ArrayList<>();
    private static final Map<Identifier, Supplier<BlockModel<?>>> MODELS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityTicker<?>> SERVER_TICKERS = new HashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityTicker<?>> CLIENT_TICKERS = new HashMap<>();
    private static boolean registered;

    private Reg() {
    }

    public static Namespace in(String modId, Class<?> owner) {
        return new Namespace(modId);
    }

    /** The block-state model declared with bakedBy for this block, or null. */
    public static Supplier<BlockModel<?>> bakedBy(Identifier block) {
        return MODELS.get(block);
    }

    /** Every declared block-state model, by block id. */
    public static Map<Identifier, Supplier<BlockModel<?>>> bakedBy() {
        return Collections.unmodifiableMap(MODELS);
    }

    /** The ticker declared with ticksServerAt / ticksClientAt for this type and side, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityTicker<T> ticker(BlockEntityType<T> type, boolean client) {
        return (BlockEntityTicker<T>) (client ? CLIENT_TICKERS : SERVER_TICKERS).get(type);
    }

    /** Runs the action with the handle's value once every pending entry is registered (at once if that is done). */
    public static <T> void afterRegistration(RegistryHandle<T> handle, Consumer<? super T> action) {
        if (registered) action.accept(handle.get());
        else AFTER.add(() -> action.accept(handle.get()));
    }

    /** Registers every queued entry, blocks first, then items, block entity types and entity types. */
    public static void registerPending() {
        for (Kind kind : Kind.values()) {
            for (Handle<?> handle : new ArrayList<>(PENDING))
                if (handle.kind == kind && !handle.isBound()) handle.resolve();
        }
        PENDING.removeIf(Handle::isBound);
        registered = true;
        List<Runnable> after = new ArrayList<>(AFTER);
        AFTER.clear();
        for (Runnable action : after) action.run();
    }

    enum Kind { BLOCK, ITEM, BLOCK_ENTITY_TYPE, ENTITY_TYPE }

    /** Registration entry point of one mod: every entry it makes is named modId:id. */
    public static final class Namespace {
        private final String modId;

        Namespace(String modId) {
            this.modId = modId;
        }

        public String modId() {
            return modId;
        }

        private Identifier id(String path) {
            return Identifier.fromNamespaceAndPath(modId, path);
        }

        public <T extends Item> Handle<T> item(String id, Function<Item.Properties, T> factory, Supplier<Item.Properties> properties) {
            Identifier key = id(id);
            return queue(new Handle<T>(key, Kind.ITEM,
                    () -> Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.get()))));
        }

        /** A block without an item. */
        public <T extends Block> Handle<T> block(String id, Function<BlockBehaviour.Properties, T> factory,
                                                 Supplier<BlockBehaviour.Properties> properties) {
            Identifier key = id(id);
            return queue(new Handle<T>(key, Kind.BLOCK,
                    () -> Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.get()))));
        }

        /** A block and a plain BlockItem under the same id. */
        public <T extends Block> Handle<T> blockItem(String id, Function<BlockBehaviour.Properties, T> factory,
                                                     Supplier<BlockBehaviour.Properties> properties) {
            return blockItem(id, factory, properties, BlockItem::new);
        }

        /** A block and the item the itemFactory makes for it, under the same id. */
        public <T extends Block> Handle<T> blockItem(String id, Function<BlockBehaviour.Properties, T> factory,
                                                     Supplier<BlockBehaviour.Properties> properties,
                                                     BiFunction<? super T, Item.Properties, ? extends Item> itemFactory) {
            Handle<T> block = block(id, factory, properties);
            Identifier key = block.id();
            block.item = queue(new Handle<Item>(key, Kind.ITEM,
                    () -> Registry.register(BuiltInRegistries.ITEM, key, itemFactory.apply(block.get(), new Item.Properties()))));
            return block;
        }

        public <T extends BlockEntity> BeHandle<T> be(String id, Supplier<BlockEntityType<T>> type) {
            Identifier key = id(id);
            return queue(new BeHandle<T>(key,
                    () -> Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, key, type.get())));
        }

        public <T extends Entity> EntityHandle<T> entity(String id, Supplier<EntityType<T>> type) {
            Identifier key = id(id);
            return queue(new EntityHandle<T>(key,
                    () -> Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type.get())));
        }

        /** One item per constant of the key enum, named id_constant. */
        public <K extends Enum<K>, I extends Item> ItemFamily<K, I> family(String id, Class<K> keys,
                                                                          BiFunction<Item.Properties, ? super K, ? extends I> factory,
                                                                          Supplier<Item.Properties> properties) {
            ItemFamily<K, I> family = new ItemFamily<>(id(id));
            for (K key : keys.getEnumConstants()) {
                Handle<I> handle = item(id + "_" + key.name().toLowerCase(java.util.Locale.ROOT),
                        p -> factory.apply(p, key), properties);
                family.put(key, handle);
            }
            return family;
        }

        private static <H extends Handle<?>> H queue(H handle) {
            PENDING.add(handle);
            return handle;
        }
    }

    /** A queued block, item, block entity type or entity type. */
    public static class Handle<T> extends RegistryHandle<T> {
        private final Kind kind;
        private final Supplier<T> registration;
        private Handle<Item> item;
        private boolean registering;

        Handle(Identifier id, Kind kind, Supplier<T> registration) {
            super(id);
            this.kind = kind;
            this.registration = registration;
        }

        @Override
        protected void resolve() {
            if (registering) throw new IllegalStateException("registry entry " + id() + " depends on itself");
            registering = true;
            try {
                bind(registration.get());
            } finally {
                registering = false;
            }
            if (item != null && !item.isBound()) item.resolve();
        }

        /** Declares the block-state model of this block. */
        public Handle<T> bakedBy(Supplier<? extends BlockModel<?>> model) {
            MODELS.put(id(), model::get);
            return this;
        }

        public Handle<T> afterRegistration(Consumer<? super T> action) {
            Reg.afterRegistration(this, action);
            return this;
        }

        /** Declares the item's subtype components (creative listing and recipe viewers tell stacks apart by them). */
        public Handle<T> subtypes(ItemSubtype... subtypes) {
            ItemSubtype.declare(id(), subtypes);
            return this;
        }

        /** Declares data components that carry this item's visual state (see {@link ItemStates#of}). */
        @SafeVarargs
        public final Handle<T> state(RegistryHandle<? extends DataComponentType<?>>... components) {
            ItemStates.declare(id(), components);
            return this;
        }

        /** Files this item as the given shape of the material. */
        public Handle<T> materialShape(Material material, MaterialShape shape) {
            @SuppressWarnings("unchecked")
            RegistryHandle<? extends Item> self = (RegistryHandle<? extends Item>) (RegistryHandle<?>) this;
            MaterialShapeRoster.put(material, shape, self);
            return this;
        }
    }

    public static class BeHandle<T extends BlockEntity> extends Handle<BlockEntityType<T>> {
        BeHandle(Identifier id, Supplier<BlockEntityType<T>> registration) {
            super(id, Kind.BLOCK_ENTITY_TYPE, registration);
        }

        /** The server ticker of this type; Reg.ticker hands it to the block. */
        public BeHandle<T> ticksServerAt(BlockEntityTicker<? super T> ticker) {
            afterRegistration(type -> SERVER_TICKERS.put(type, ticker));
            return this;
        }

        public BeHandle<T> ticksClientAt(BlockEntityTicker<? super T> ticker) {
            afterRegistration(type -> CLIENT_TICKERS.put(type, ticker));
            return this;
        }
    }

    public static class EntityHandle<T extends Entity> extends Handle<EntityType<T>> {
        EntityHandle(Identifier id, Supplier<EntityType<T>> registration) {
            super(id, Kind.ENTITY_TYPE, registration);
        }
    }
}
