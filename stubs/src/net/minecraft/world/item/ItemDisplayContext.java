// Stand-in for Minecraft: net.minecraft.world.item.ItemDisplayContext, written from the addon's callers.
package net.minecraft.world.item;

import java.util.Locale;

import com.mojang.serialization.Codec;

/** Where an item is being shown; the codec uses the lower-case names. */
public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
    HEAD,
    GUI,
    GROUND,
    FIXED,
    ON_SHELF;

    /**
     * An unknown name throws here. Minecraft's codec returns a decode error instead.
     */
    public static final Codec<ItemDisplayContext> CODEC = Codec.STRING.xmap(
            name -> valueOf(name.toUpperCase(Locale.ROOT)), context -> context.name().toLowerCase(Locale.ROOT));

    public boolean firstPerson() {
        return this == FIRST_PERSON_LEFT_HAND || this == FIRST_PERSON_RIGHT_HAND;
    }

    public boolean leftHand() {
        return this == FIRST_PERSON_LEFT_HAND || this == THIRD_PERSON_LEFT_HAND;
    }
}
