// Stand-in for Minecraft: net.minecraft.world.entity.EntityType, written from the addon's callers.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A kind of entity: its factory, size and fire immunity. */
public class EntityType<T extends Entity> {
    private final Holder.Reference<EntityType<?>> builtInRegistryHolder = ((MappedRegistry<EntityType<?>>) BuiltInRegistries.ENTITY_TYPE).createIntrusiveHolder(this);
    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String descriptionId;
    /** In chunks; how far away players keep track of entities of this type (ChunkMap). */
    private int clientTrackingRange = 5;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, boolean fireImmune, String descriptionId) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.descriptionId = descriptionId;
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** Makes a new entity of this type in the level; the caller places and adds it. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        // Unlike Minecraft, this stub never returns null for a type that the level's feature flags
        // disable; it always asks the factory.
        return factory.create(this, level);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private @Nullable Float eyeHeight;
        private boolean fireImmune;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /**
         * This stub drops the mob category, whereas Minecraft keeps it on the built type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        /**
         * This and the other builder methods that only return this (riding offset, loot table,
         * summon, peaceful and update interval) record nothing in this stub, whereas Minecraft's
         * builder stores each setting.
         */
        public Builder<T> passengerAttachments(float... attachments) {
            return this;
        }

        public Builder<T> ridingOffset(float offset) {
            return this;
        }

        public Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }

        public Builder<T> noLootTable() {
            return this;
        }

        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> notInPeaceful() {
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            return this;
        }

        /** The description id is "entity.namespace.path" of the key. */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            EntityDimensions sized = eyeHeight == null ? dimensions : dimensions.withEyeHeight(eyeHeight);
            Identifier id = key.identifier();
            EntityType<T> type = new EntityType<>(factory, sized, fireImmune,
                    "entity." + id.getNamespace() + "." + id.getPath());
            type.clientTrackingRange = clientTrackingRange;
            return type;
        }
    }
}
