// Stand-in for Minecraft: net.minecraft.client.model.geom.builders.UVPair, written from the addon's callers.
package net.minecraft.client.model.geom.builders;

public class UVPair {
}
