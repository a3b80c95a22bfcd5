// Stand-in for Minecraft: net.minecraft.world.effect.MobEffectInstance, written from the addon's callers.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
