// Stand-in for Minecraft: net.minecraft.client.renderer.item.CuboidItemModelWrapper, written from the addon's callers.
package net.minecraft.client.renderer.item;

import com.mojang.math.Transformation;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.resources.Identifier;
import org.joml.Matrix4fc;

public class CuboidItemModelWrapper {
    public record Unbaked(Identifier model, Optional<Transformation> transformation, List<?> tints) implements ItemModel.Unbaked {
        @Override
        public MapCodec<? extends ItemModel.Unbaked> type() {
            return null;
        }

        @Override
        public ItemModel bake(ItemModel.BakingContext context, Matrix4fc transformation) {
            // Bakes a model that draws nothing, where Minecraft bakes the referenced model.
            return (output, stack, resolver, displayContext, level, owner, seed) -> { };
        }

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            resolver.markDependency(model);
        }
    }
}
