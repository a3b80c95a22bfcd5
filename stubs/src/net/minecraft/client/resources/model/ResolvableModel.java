// Stand-in for Minecraft: net.minecraft.client.resources.model.ResolvableModel, written from the addon's callers.
package net.minecraft.client.resources.model;

public class ResolvableModel {
    public static class Resolver {
    }
}
