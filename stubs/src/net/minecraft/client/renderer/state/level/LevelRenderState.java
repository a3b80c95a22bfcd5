// Stand-in for Minecraft: net.minecraft.client.renderer.state.level.LevelRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
}
