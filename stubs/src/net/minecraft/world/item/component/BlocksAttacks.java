// Stand-in for Minecraft: net.minecraft.world.item.component.BlocksAttacks, written from the addon's callers.
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;

/** How an item blocks attacks: delays, damage reductions, its own wear, the damage it lets through, and sounds. */
public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale, List<DamageReduction> damageReductions,
        ItemDamageFunction itemDamage, Optional<HolderSet<DamageType>> bypassedBy, Optional<Holder<SoundEvent>> blockSound,
        Optional<Holder<SoundEvent>> disableSound) {

    /** Reduces damage within the angle (of the given types, or all): base plus factor times the damage. */
    public record DamageReduction(float horizontalBlockingAngle, Optional<HolderSet<DamageType>> type, float base, float factor) {
    }

    /** The wear a blocked hit costs: nothing below the threshold, else base plus factor times the damage. */
    public record ItemDamageFunction(float threshold, float base, float factor) {
    }
}
