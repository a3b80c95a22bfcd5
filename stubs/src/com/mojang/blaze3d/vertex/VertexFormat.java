// Stand-in for Minecraft (com.mojang): com.mojang.blaze3d.vertex.VertexFormat, written from the addon's callers.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    /**
     * Always 0 here.
     */
    public int getVertexSize() {
        return 0;
    }
}
