// Stand-in for the host mod (com.hbm): com.hbm.client.render.MeshItemRenderer, written from the addon's callers.
package com.hbm.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.render.loader.HFRWavefrontObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/** Draws groups of an OBJ mesh as an item. */
public class MeshItemRenderer implements SpecialModelRenderer<MeshItemRenderer.Argument> {
    private final HFRWavefrontObject mesh;

    public MeshItemRenderer(HFRWavefrontObject mesh) {
        this.mesh = mesh;
    }

    public HFRWavefrontObject mesh() {
        return mesh;
    }

    public @Nullable Argument extractArgument(ItemStack stack) {
        return null;
    }

    public void submit(@Nullable Argument argument, PoseStack pose, SubmitNodeCollector collector, int light, int overlay,
            boolean foil, int outline) {
    }

    public void getExtents(Consumer<Vector3fc> output) {
    }

    /** Which draw list and which texture to use. */
    public record Argument(int draws, int texture) {
    }

    /** One mesh group drawn at an offset. */
    public record Draw(String group, Vector3f offset) {
    }

    /**
     * The item model definition: mesh, textures and draw lists; the three trailing options are
     * passed empty by the addon.
     */
    public record Unbaked(Identifier base, Identifier mesh, boolean cull, boolean translucent, boolean lit,
            Optional<String> part, List<List<Draw>> draws, List<Identifier> textures, Optional<?> first,
            Optional<?> second, Optional<?> third) implements ItemModel.Unbaked {
        public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transform) {
            MeshItemRenderer renderer = new MeshItemRenderer(Meshes.load(mesh));
            return new DynamicSpecialWrapper<>(renderer, (_, _, _) -> null, false,
                    DynamicSpecialWrapper.properties(context, base), java.util.Map.of(), transform);
        }

        public void resolveDependencies(ResolvableModel.Resolver resolver) {
        }

        public MapCodec<? extends ItemModel.Unbaked> type() {
            return null;
        }
    }
}
