// Stand-in for the host mod (com.hbm): com.hbm.inventory.container.SyncedData, written from the addon's callers.
package com.hbm.inventory.container;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Named numeric fields of a block entity class carried to an open menu as data slots. Each
 * field is a long split into four 16-bit slots. The server side reads the live fields; the
 * client side holds what arrived.
 */
public final class SyncedData implements ContainerData {
    private static final Map<Class<?>, List<String>> FIELDS = new ConcurrentHashMap<>();

    private final List<String> names;
    private final Object source;
    private final int[] received;
    /** The source's field for each name, found on first read. */
    private final Field[] resolved;

    private SyncedData(List<String> names, Object source) {
        this.names = names;
        this.source = source;
        this.received = new int[names.size() * 4];
        this.resolved = new Field[names.size()];
    }

    /** Declares which fields of the class are synced. */
    public static void fields(Class<?> type, String... names) {
        FIELDS.put(type, List.of(names));
    }

    /** The blank client side for a block entity class. */
    public static SyncedData client(Class<? extends BlockEntity> type) {
        return new SyncedData(FIELDS.getOrDefault(type, List.of()), null);
    }

    /** The server side, reading the block entity's fields. */
    public static SyncedData of(BlockEntity blockEntity) {
        return new SyncedData(FIELDS.getOrDefault(blockEntity.getClass(), List.of()), blockEntity);
    }

    /** The field's value (live on the server, as received on the client). */
    public long get(String name) {
        int index = names.indexOf(name);
        if (index < 0) throw new IllegalArgumentException("Not a synced field: " + name);
        if (source != null) return read(index);
        long value = 0L;
        for (int part = 0; part < 4; part++) value |= (long) (received[index * 4 + part] & 0xFFFF) << (16 * part);
        return value;
    }

    private long read(int index) {
        String name = names.get(index);
        try {
            Field field = resolved[index];
            if (field == null) {
                field = find(source.getClass(), name);
                field.setAccessible(true);
                resolved[index] = field;
            }
            Object value = field.get(source);
            if (value instanceof Boolean bool) return bool ? 1L : 0L;
            if (value instanceof Number number) return number.longValue();
            if (value instanceof Enum<?> constant) return constant.ordinal();
            throw new IllegalStateException("Synced field " + name + " is not numeric");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Synced field " + name + " is unreadable", e);
        }
    }

    private static Field find(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> at = type; at != null; at = at.getSuperclass()) {
            try {
                return at.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    public int get(int index) {
        if (source == null) return received[index];
        long value = read(index / 4);
        return (int) ((value >>> (16 * (index % 4))) & 0xFFFF);
    }

    public void set(int index, int value) {
        received[index] = value & 0xFFFF;
    }

    public int getCount() {
        return names.size() * 4;
    }
}
