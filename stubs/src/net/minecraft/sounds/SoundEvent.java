// Stand-in for Minecraft: net.minecraft.sounds.SoundEvent, written from the addon's callers.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

import java.util.Optional;

/** A sound by id; a fixed range, or a range that grows with volume. */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }

}
