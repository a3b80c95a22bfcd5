// Stand-in for the host mod (com.hbm): com.hbm.extprop.ModEntityData, written from the addon's callers.
package com.hbm.extprop;

import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

/**
 * Data that addons attach to entities, by key. The stand-in keeps the values in memory per entity (they are
 * not written into entity saves).
 */
public final class ModEntityData {
    private static final Map<AttachmentType<?>, Key<?>> KEYS = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<AttachmentType<?>, Object>> VALUES = new ConcurrentHashMap<>();

    private ModEntityData() {
    }

    /** What a key was declared with. */
    public record Key<T>(Identifier id, Supplier<T> initial, MapCodec<T> codec, boolean copyOnDeath) {
    }

    /** Declares a key: its id, initial value, codec, and whether it survives the player's death. */
    public static <T> AttachmentType<T> addonKey(Identifier id, Supplier<T> initial, MapCodec<T> codec, boolean copyOnDeath) {
        AttachmentType<T> type = new AttachmentType<>();
        // The codec and copyOnDeath flag are only stored, never used. Values therefore do not
        // carry over to a respawned player, unlike Fabric attachments declared with copyOnDeath.
        KEYS.put(type, new Key<>(id, initial, codec, copyOnDeath));
        return type;
    }

    /** The entity's value, or null when none was set. */
    @SuppressWarnings("unchecked")
    public static <T> T getOrNull(Entity entity, AttachmentType<T> key) {
        Map<AttachmentType<?>, Object> values = VALUES.get(entity.getUUID());
        return values == null ? null : (T) values.get(key);
    }

    public static <T> void set(Entity entity, AttachmentType<T> key, T value) {
        VALUES.computeIfAbsent(entity.getUUID(), unused -> new ConcurrentHashMap<>()).put(key, value);
    }
}
