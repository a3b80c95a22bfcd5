// Stand-in for Minecraft: net.minecraft.client.resources.metadata.animation.FrameSize, written from the addon's callers.
package net.minecraft.client.resources.metadata.animation;

public record FrameSize(int width, int height) {
}
