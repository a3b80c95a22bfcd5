// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.HbmDynamicEntityVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.EntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractVisual;

import net.minecraft.world.entity.Entity;

import org.joml.FrustumIntersection;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/** Base of entity visuals that are written every frame while visible. */
public abstract class HbmDynamicEntityVisual<T extends Entity> extends AbstractVisual implements EntityVisual<T>, DynamicVisual {
    protected final T entity;

    protected HbmDynamicEntityVisual(VisualizationContext context, T entity, float partialTick) {
        super(context, entity.level(), partialTick);
        this.entity = entity;
    }

    /** Whether the entity's box is in view; frame runs only then. */
    public boolean isVisible(FrustumIntersection frustum) {
        return true;
    }

    protected abstract void frame(DynamicVisual.Context context);

    /** Whether a sphere of the radius, raised by yOffset above the entity, is in view. */
    protected boolean sphereVisible(FrustumIntersection frustum, float yOffset, float radius) {
        return true;
    }

    /** The entity's current position relative to the render origin. */
    protected void getVisualPosition(Vector3f out) {
    }

    /** The entity's interpolated position relative to the render origin. */
    protected void getVisualPosition(float partialTick, Vector3f out) {
    }

    protected int computePackedLight(float partialTick) {
        return 0;
    }

    /** Clears the drawn bounds gathered with includeDrawn. */
    protected void resetDrawn() {
    }

    /** Adds the model under the pose to the drawn bounds. */
    protected void includeDrawn(Matrix4fc pose, Model model) {
    }

    /** Whether the drawn bounds are in view. */
    protected boolean drawnVisible(FrustumIntersection frustum) {
        return false;
    }

    /** Whether the camera is this entity in first person. */
    protected boolean isFirstPersonCameraEntity() {
        return false;
    }
}
