// Stand-in for Minecraft: net.minecraft.client.renderer.entity.state.EntityRenderState, written from the addon's callers.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public int lightCoords;
    public boolean isFullyFrozen;
}
