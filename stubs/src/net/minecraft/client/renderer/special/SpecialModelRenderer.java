// Stand-in for Minecraft: net.minecraft.client.renderer.special.SpecialModelRenderer, written from the addon's callers.
package net.minecraft.client.renderer.special;

public interface SpecialModelRenderer<T> {
}
