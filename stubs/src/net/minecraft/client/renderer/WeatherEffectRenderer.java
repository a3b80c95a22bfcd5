// Stand-in for Minecraft: net.minecraft.client.renderer.WeatherEffectRenderer, written from the addon's callers.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.WeatherRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.world.phys.Vec3;

/** Declares what MixinWeatherEffectRenderer targets: render holds the first renderWeather call it wraps. */
public class WeatherEffectRenderer {
    /**
     * Empty here; Minecraft fills the state with the rain and snow columns near the camera.
     */
    public void extractRenderState(ClientLevel level, float deltaTicks, Vec3 cameraPosition, WeatherRenderState state) {
    }

    public void render(WeatherRenderState state, RenderPass pass, RenderPipeline pipeline) {
        renderWeather(pass, null, 0, state.rainColumns.size() * 4);
    }

    private void renderWeather(RenderPass pass, AbstractTexture texture, int firstVertex, int vertexCount) {
    }

    public record ColumnInstance(int x, int z) {
    }
}
