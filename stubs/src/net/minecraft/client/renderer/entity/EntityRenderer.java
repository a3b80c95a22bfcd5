// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderer, written from the addon's callers.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T, U> {
}
