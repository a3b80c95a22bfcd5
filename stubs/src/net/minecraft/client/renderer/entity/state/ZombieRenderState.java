// Stand-in for Minecraft: net.minecraft.client.renderer.entity.state.ZombieRenderState, written from the addon's callers.
package net.minecraft.client.renderer.entity.state;

public class ZombieRenderState extends LivingEntityRenderState {
    public boolean isConverting;
}
