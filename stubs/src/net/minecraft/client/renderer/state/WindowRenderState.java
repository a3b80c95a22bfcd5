// Stand-in for Minecraft: net.minecraft.client.renderer.state.WindowRenderState, written from the addon's callers.
package net.minecraft.client.renderer.state;

public class WindowRenderState {
    public int width;
    public int height;
    public int guiScale;
}
