// Stand-in for Minecraft: net.minecraft.client.renderer.DynamicGpuData, written from the addon's callers.
package net.minecraft.client.renderer;

public class DynamicGpuData {
}
