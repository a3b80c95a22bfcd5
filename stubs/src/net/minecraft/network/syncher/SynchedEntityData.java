// Stand-in for Minecraft: net.minecraft.network.syncher.SynchedEntityData, written from the addon's callers.
package net.minecraft.network.syncher;

import net.minecraft.world.entity.Entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** An entity's values that are kept in step with clients, by accessor id; the entity is told of every change. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Entity entity;
    private final DataItem<?>[] items;

    private SynchedEntityData(Entity entity, DataItem<?>[] items) {
        this.entity = entity;
        this.items = items;
    }

    /** The next id of {@code clazz}: ids follow those its superclasses defined. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id;
        if (ID_COUNTS.containsKey(clazz)) {
            id = ID_COUNTS.get(clazz) + 1;
        } else {
            int parent = 0;
            for (Class<?> current = clazz; current != Entity.class && current.getSuperclass() != null; ) {
                current = current.getSuperclass();
                if (ID_COUNTS.containsKey(current)) {
                    parent = ID_COUNTS.get(current) + 1;
                    break;
                }
            }
            id = parent;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        ID_COUNTS.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> DataItem<T> item(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= items.length || items[accessor.id()] == null)
            throw new IllegalArgumentException("Data value id " + accessor.id() + " is not defined for " + entity.getClass().getSimpleName());
        return (DataItem<T>) items[accessor.id()];
    }

    public <T> T get(EntityDataAccessor<T> accessor) {
        return item(accessor).value;
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        DataItem<T> item = item(accessor);
        // Unlike the game's class, a change marks nothing dirty, so it is never queued for
        // clients. Only the entity's callback runs.
        if (force || !Objects.equals(value, item.value)) {
            item.value = value;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    private static final class DataItem<T> {
        private T value;
    
        DataItem(T value) {
            this.value = value;
        }
    }

    /** One value as sent. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    /** Collects the values an entity defines, with their starting values. */
    public static class Builder {
        private final Entity entity;
        private final DataItem<?>[] items = new DataItem<?>[255];

        public Builder(Entity entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (items[accessor.id()] != null) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            items[accessor.id()] = new DataItem<>(value);
            return this;
        }

        /**
         * Gaps in the ids are allowed here, and the size is the highest defined id plus one. The
         * game's builder instead throws if any id below its class's count was left undefined.
         */
        public SynchedEntityData build() {
            int size = 0;
            for (int i = 0; i < items.length; i++) if (items[i] != null) size = i + 1;
            DataItem<?>[] defined = new DataItem<?>[size];
            System.arraycopy(items, 0, defined, 0, size);
            return new SynchedEntityData(entity, defined);
        }
    }
}
