// Stand-in for Minecraft: net.minecraft.client.resources.model.sprite.Material, written from the addon's callers.
package net.minecraft.client.resources.model.sprite;

public class Material {
    public static class Baked {
    }
}
