// Stand-in for Minecraft: net.minecraft.client.renderer.entity.state.LivingEntityRenderState, written from the addon's callers.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
}
