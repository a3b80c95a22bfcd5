// Stand-in for Minecraft: net.minecraft.world.entity.boss.enderdragon.EnderDragonPart, written from the addon's callers.
package net.minecraft.world.entity.boss.enderdragon;

public class EnderDragonPart {
}
