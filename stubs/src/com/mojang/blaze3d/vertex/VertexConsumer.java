// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.vertex.VertexConsumer, written from the addon's callers.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
