// Stand-in for Minecraft: net.minecraft.client.renderer.fog.FogData, written from the addon's callers.
package net.minecraft.client.renderer.fog;

public class FogData {
}
