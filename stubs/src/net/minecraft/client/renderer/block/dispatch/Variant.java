// Stand-in for Minecraft: net.minecraft.client.renderer.block.dispatch.Variant, written from the addon's callers.
package net.minecraft.client.renderer.block.dispatch;

public class Variant {
}
