// Stand-in for the host mod (com.hbm): com.hbm.client.render.DetonatorLaserItemRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** The laser detonator's item renderer; the argument is the display context it is drawn in. */
public class DetonatorLaserItemRenderer implements SpecialModelRenderer<ItemDisplayContext> {
    public @Nullable ItemDisplayContext extractArgument(ItemStack stack) {
        return null;
    }

    public void submit(@Nullable ItemDisplayContext argument, PoseStack pose, SubmitNodeCollector collector, int light,
            int overlay, boolean foil, int outline) {
    }

    public void getExtents(Consumer<Vector3fc> output) {
    }

    /** The item model definition. Mixin target (bake). */
    public static final class Unbaked implements ItemModel.Unbaked {
        private final Identifier base;

        public Unbaked(Identifier base) {
            this.base = base;
        }

        public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transformation) {
            return new DynamicSpecialWrapper<>(new DetonatorLaserItemRenderer(), (_, display, _) -> display, false,
                    DynamicSpecialWrapper.properties(context, base), Map.of(), transformation);
        }

        public void resolveDependencies(ResolvableModel.Resolver resolver) {
        }

        public MapCodec<? extends ItemModel.Unbaked> type() {
            // Null here, where the host returns the codec its item model type is registered under.
            return null;
        }
    }
}
