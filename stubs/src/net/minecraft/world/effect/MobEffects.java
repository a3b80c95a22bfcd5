// Stand-in for Minecraft: net.minecraft.world.effect.MobEffects, written from the addon's callers.
package net.minecraft.world.effect;

public class MobEffects {
}
