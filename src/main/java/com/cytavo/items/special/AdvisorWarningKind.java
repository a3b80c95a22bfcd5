/*
 * Lists the advisor warning kinds, each with a serialized id, a HUD id and a display time in
 * milliseconds. Each kind also has one mask bit taken from its ordinal.
 */
package com.cytavo.items.special;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum AdvisorWarningKind implements StringRepresentable {
    COAL("coal", 0, 10000),
    ASBESTOS("asbestos", 1, 10000),
    RADON("radon", 7, 10000),
    PYRO("pyro", 2, 10000),
    SKIN_DAMAGE_2("skindmg2", 3, 10000),
    SKIN_DAMAGE_3("skindmg3", 3, 10000),
    TOXIC_1("toxic1", 5, 10000),
    TOXIC_2("toxic2", 6, 10000),
    LAVA("lava", 4, 4000);

    /**
     * Encodes by the id string, so reordering constants keeps decoded values but shifts mask bits.
     */
    public static final Codec<AdvisorWarningKind> CODEC = StringRepresentable.fromEnum(AdvisorWarningKind::values);
    private final String id;
    /**
     * Not unique: both skin damage kinds use 3.
     */
    public final int hudId;
    /**
     * LAVA shows for 4000 ms, and every other kind for 10000 ms.
     */
    public final int durationMillis;

    AdvisorWarningKind(String id, int hudId, int durationMillis) {
        this.id = id;
        this.hudId = hudId;
        this.durationMillis = durationMillis;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    /**
     * Bit from ordinal, e.g. TOXIC_1 is 1 << 6 = 64 and TOXIC_2 is 128.
     */
    public int mask() {
        return 1 << ordinal();
    }

    public Component title() {
        return Component.translatable("item.advisor.message." + this.id + ".name");
    }

    public Component message() {
        return Component.translatable("item.advisor.message." + this.id + ".message");
    }

    /**
     * Maps hazard ids 0 to 4 onto the five non-gas, non-lava kinds; any other id throws.
     */
    public static AdvisorWarningKind hazard(int id) {
        return switch (id) {
            case 0 -> PYRO;
            case 1 -> SKIN_DAMAGE_2;
            case 2 -> SKIN_DAMAGE_3;
            case 3 -> TOXIC_1;
            case 4 -> TOXIC_2;
            default -> throw new IllegalArgumentException("Unknown Advisor hazard " + id);
        };
    }
}
