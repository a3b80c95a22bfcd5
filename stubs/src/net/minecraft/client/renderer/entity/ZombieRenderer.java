// Stand-in for Minecraft: net.minecraft.client.renderer.entity.ZombieRenderer, written from the addon's callers.
package net.minecraft.client.renderer.entity;

public class ZombieRenderer {
}
