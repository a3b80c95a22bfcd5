// Stand-in for Minecraft: net.minecraft.world.item.equipment.Equippable, written from the addon's callers.
package net.minecraft.world.item.equipment;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;

/** An item worn in a slot, the sound of putting it on, and whether it can be swapped by use. */
public record Equippable(EquipmentSlot slot, Optional<Holder<SoundEvent>> equipSound, boolean swappable) {
    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    public static final class Builder {
        private final EquipmentSlot slot;
        /**
         * Empty by default here; Minecraft's builder starts with the generic armor equip sound.
         */
        private Optional<Holder<SoundEvent>> equipSound = Optional.empty();
        private boolean swappable = true;

        private Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setEquipSound(Holder<SoundEvent> equipSound) {
            this.equipSound = Optional.of(equipSound);
            return this;
        }

        public Builder setSwappable(boolean swappable) {
            this.swappable = swappable;
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, equipSound, swappable);
        }
    }
}
