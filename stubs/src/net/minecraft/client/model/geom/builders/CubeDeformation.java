// Stand-in for Minecraft: net.minecraft.client.model.geom.builders.CubeDeformation, written from the addon's callers.
package net.minecraft.client.model.geom.builders;

/** How far a cube grows past its box on every side. */
public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation(0F);
    public final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
