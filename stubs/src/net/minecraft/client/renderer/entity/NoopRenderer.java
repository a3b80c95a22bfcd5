// Stand-in for Minecraft: net.minecraft.client.renderer.entity.NoopRenderer, written from the addon's callers.
package net.minecraft.client.renderer.entity;

public class NoopRenderer {
}
