// Stand-in for Minecraft: net.minecraft.client.renderer.WeatherEffectRenderer, written from the addon's callers.
package net.minecraft.client.renderer;

public class WeatherEffectRenderer {
    public static class ColumnInstance {
    }
}
