// Stand-in for Minecraft: net.minecraft.client.renderer.state.level.WeatherRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.level;

import com.cytavo.client.SellacityWeatherState;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.WeatherEffectRenderer;

/** Implements the addon's duck SellacityWeatherState (MixinWeatherRenderState supplies the bodies on a client). */
public class WeatherRenderState implements SellacityWeatherState {
    public final List<WeatherEffectRenderer.ColumnInstance> rainColumns = new ArrayList<>();

    public void reset() {
        rainColumns.clear();
    }

    @Override
    public int cytavo$rainTextureRunCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cytavo$rainTextureRunCount(int count) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] cytavo$rainTextureRuns(int index) {
        throw new UnsupportedOperationException();
    }
}
