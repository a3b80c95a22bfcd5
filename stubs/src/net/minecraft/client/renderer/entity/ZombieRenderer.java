// Stand-in for Minecraft: net.minecraft.client.renderer.entity.ZombieRenderer, written from the addon's callers.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ZombieRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.monster.zombie.Zombie;

public class ZombieRenderer extends EntityRenderer<Zombie, ZombieRenderState> {
    public ZombieRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ZombieRenderState createRenderState() {
        return new ZombieRenderState();
    }

    /**
     * Returns null here; Minecraft returns the zombie texture.
     */
    public Identifier getTextureLocation(ZombieRenderState state) {
        return null;
    }
}
