// Stand-in for Minecraft: net.minecraft.client.renderer.block.FluidModel, written from the addon's callers.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.sprite.Material;

public class FluidModel {
    /** Textures of a placed fluid: still, flowing, overlay and more (the NeoForge form takes one more). */
    public static class Unbaked {
        public Unbaked(Material still, Material flowing, Material overlay, net.minecraft.client.color.block.BlockTintSource tint) {
        }

        public Unbaked(Material still, Material flowing, Material overlay, net.minecraft.client.color.block.BlockTintSource tint, Object extra) {
        }
    }
}
