// Stand-in for Minecraft: net.minecraft.client.renderer.block.dispatch.Variant, written from the addon's callers.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.resources.Identifier;

public record Variant(Identifier modelLocation) {
    /**
     * Null here; Minecraft bakes the model.
     */
    public BlockStateModelPart bake(ModelBaker baker) {
        return null;
    }
}
