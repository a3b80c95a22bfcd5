// Stand-in for Minecraft: net.minecraft.client.model.monster.zombie.BabyZombieModel, written from the addon's callers.
package net.minecraft.client.model.monster.zombie;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;

public class BabyZombieModel<S extends ZombieRenderState> extends ZombieModel<S> {
    public BabyZombieModel(ModelPart root) {
        super(root);
    }
}
