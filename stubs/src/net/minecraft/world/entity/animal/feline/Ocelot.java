// Stand-in for Minecraft: net.minecraft.world.entity.animal.feline.Ocelot, written from the addon's callers.
package net.minecraft.world.entity.animal.feline;

public class Ocelot {
}
