// Stand-in for Minecraft: net.minecraft.client.renderer.state.GameRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public final WindowRenderState windowRenderState = new WindowRenderState();
    public final LevelRenderState levelRenderState = new LevelRenderState();
}
