// Stand-in for Minecraft: net.minecraft.client.renderer.block.FluidModel, written from the addon's callers.
package net.minecraft.client.renderer.block;

public class FluidModel {
    public static class Unbaked {
    }
}
