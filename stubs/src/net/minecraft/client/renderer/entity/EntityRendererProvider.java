// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRendererProvider, written from the addon's callers.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider<T> {
    public static class Context {
    }
}
