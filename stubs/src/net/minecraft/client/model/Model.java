// Stand-in for Minecraft: net.minecraft.client.model.Model, written from the addon's callers.
package net.minecraft.client.model;

public class Model {
    public static class Simple {
    }
}
