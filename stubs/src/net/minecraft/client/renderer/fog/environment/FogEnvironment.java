// Stand-in for Minecraft: net.minecraft.client.renderer.fog.environment.FogEnvironment, written from the addon's callers.
package net.minecraft.client.renderer.fog.environment;

public class FogEnvironment {
}
