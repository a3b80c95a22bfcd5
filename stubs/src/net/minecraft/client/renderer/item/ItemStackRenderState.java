// Stand-in for Minecraft: net.minecraft.client.renderer.item.ItemStackRenderState, written from the addon's callers.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

public class ItemStackRenderState {
    public int activeLayerCount;
    public LayerRenderState[] layers = new LayerRenderState[] { new LayerRenderState() };

    /**
     * Always false here, unlike Minecraft.
     */
    public boolean usesBlockLight() {
        return false;
    }

    public Material.Baked pickParticleMaterial(RandomSource random) {
        return null;
    }

    /**
     * Submits nothing here; Minecraft submits each active layer.
     */
    public void submit(PoseStack pose, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }

    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }

    public class LayerRenderState {
        public SpecialModelRenderer<?> specialRenderer;
    }
}
