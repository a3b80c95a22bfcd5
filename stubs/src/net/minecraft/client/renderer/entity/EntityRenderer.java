// Stand-in for Minecraft: net.minecraft.client.renderer.entity.EntityRenderer, written from the addon's callers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.font = context.font();
    }

    public Font getFont() {
        return font;
    }

    public abstract S createRenderState();

    /**
     * Empty here; Minecraft copies the entity's position and other shared fields into the state.
     */
    public void extractRenderState(T entity, S state, float partialTick) {
    }

    public void submit(S state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    protected boolean affectedByCulling(T entity) {
        return true;
    }
}
