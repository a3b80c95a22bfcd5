// Stand-in for Minecraft: net.minecraft.client.renderer.Projection, written from the addon's callers.
package net.minecraft.client.renderer;

public class Projection {
    public void setupOrtho(float zNear, float zFar, float width, float height, boolean invertY) {
    }
}
