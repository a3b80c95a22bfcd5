// Stand-in for Minecraft: net.minecraft.world.item.equipment.ArmorMaterial, written from the addon's callers.
package net.minecraft.world.item.equipment;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** What armor is made of: its durability multiplier and the sound of putting it on. */
public record ArmorMaterial(int durability, Holder<SoundEvent> equipSound) {
}
