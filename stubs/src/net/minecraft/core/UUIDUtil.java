// Stand-in for Minecraft: net.minecraft.core.UUIDUtil, written from the addon's callers.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.UUID;

/** UUID codecs; both write the dashed string form. */
public final class UUIDUtil {
    /**
     * Minecraft's CODEC uses four ints, not this string form.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    public static final Codec<UUID> STRING_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    private UUIDUtil() {
    }
}
