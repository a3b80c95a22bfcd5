// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.vertex.DefaultVertexFormat, written from the addon's callers.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat ENTITY = new VertexFormat();
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
}
