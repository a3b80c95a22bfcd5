// Stand-in for Minecraft: net.minecraft.client.renderer.MappableRingBuffer, written from the addon's callers.
package net.minecraft.client.renderer;

public class MappableRingBuffer {
}
