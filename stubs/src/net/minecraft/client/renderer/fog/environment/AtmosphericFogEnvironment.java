// Stand-in for Minecraft: net.minecraft.client.renderer.fog.environment.AtmosphericFogEnvironment, written from the addon's callers.
package net.minecraft.client.renderer.fog.environment;

public class AtmosphericFogEnvironment {
}
