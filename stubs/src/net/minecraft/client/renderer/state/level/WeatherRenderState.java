// Stand-in for Minecraft: net.minecraft.client.renderer.state.level.WeatherRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.level;

public class WeatherRenderState {
}
