// Stand-in for Minecraft: net.minecraft.client.model.Model, written from the addon's callers.
package net.minecraft.client.model;

import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

public abstract class Model<S> {
    /**
     * Drops root and renderType, which the game's model keeps.
     */
    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
    }

    public static class Simple extends Model<Unit> {
        public Simple(ModelPart root, Function<Identifier, RenderType> renderType) {
            super(root, renderType);
        }
    }
}
