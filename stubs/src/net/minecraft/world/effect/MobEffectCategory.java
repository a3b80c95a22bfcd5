// Stand-in for Minecraft: net.minecraft.world.effect.MobEffectCategory, written from the addon's callers.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
