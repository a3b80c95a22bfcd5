// Stand-in for Minecraft: net.minecraft.world.damagesource.DamageTypes, written from the addon's callers.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
