// Stand-in for Minecraft: net.minecraft.client.renderer.StagedVertexBuffer, written from the addon's callers.
package net.minecraft.client.renderer;

public class StagedVertexBuffer {
    public static class Draw {
    }
    public static class ExecuteInfo {
    }
}
