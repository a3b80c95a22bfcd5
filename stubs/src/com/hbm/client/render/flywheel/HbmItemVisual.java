// Stand-in for the host mod (com.hbm): com.hbm.client.render.flywheel.HbmItemVisual, written from the addon's callers.
package com.hbm.client.render.flywheel;

import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.ItemStackVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.util.OverlayTexture;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;

/** Base of item visuals made of transformed instances; subclasses pose them in frame. */
public abstract class HbmItemVisual implements ItemStackVisual {
    protected final InstancerProvider instancers;
    private final List<TransformedInstance> instances = new ArrayList<>();

    protected HbmItemVisual(VisualizationContext context) {
        this.instancers = context.instancerProvider();
    }

    /** A new instance of the model, owned (hidden and deleted) by this visual. */
    protected TransformedInstance transformed(Model model) {
        TransformedInstance instance = instancers.instancer(InstanceTypes.TRANSFORMED, model).createInstance();
        instances.add(instance);
        return instance;
    }

    protected void write(TransformedInstance instance, Matrix4fc pose, int color, int light, int overlay) {
        instance.setVisible(true);
        instance.setTransform(pose).colorArgb(color).light(light).overlay(overlay).setChanged();
    }

    protected void write(TransformedInstance instance, Matrix4fc pose, int color, int light) {
        write(instance, pose, color, light, OverlayTexture.NO_OVERLAY);
    }

    protected abstract void frame(Matrix4fc pose, int light, int overlay, float partialTick);

    @Override
    public boolean update(ItemStack stack) {
        return true;
    }

    @Override
    public final void beginFrame(Matrix4fc pose, int light, int overlay, float partialTick) {
        frame(pose, light, overlay, partialTick);
    }

    @Override
    public void hide() {
        for (TransformedInstance instance : instances) instance.setVisible(false);
    }

    @Override
    public void delete() {
        for (TransformedInstance instance : instances) instance.delete();
        instances.clear();
    }
}
