// Stand-in for Minecraft: net.minecraft.client.resources.model.SimpleModelWrapper, written from the addon's callers.
package net.minecraft.client.resources.model;

public class SimpleModelWrapper {
}
