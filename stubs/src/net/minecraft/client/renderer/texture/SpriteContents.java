// Stand-in for Minecraft: net.minecraft.client.renderer.texture.SpriteContents, written from the addon's callers.
package net.minecraft.client.renderer.texture;

public class SpriteContents {
    public static class AnimationState {
    }
}
