// Stand-in for Minecraft: net.minecraft.client.model.monster.zombie.ZombieModel, written from the addon's callers.
package net.minecraft.client.model.monster.zombie;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;

public class ZombieModel<S extends ZombieRenderState> extends Model<S> {
    public ZombieModel(ModelPart root) {
        super(root, null);
    }
}
