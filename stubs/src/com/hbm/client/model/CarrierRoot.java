// Stand-in for the host mod (com.hbm): com.hbm.client.model.CarrierRoot, written from the addon's callers.
package com.hbm.client.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/** An unbaked root whose textures come from a carrier JSON model and whose quads are built in code. */
public interface CarrierRoot extends BlockStateModel.UnbakedRoot {
    /** The carrier model id. */
    Identifier carrier();

    QuadCollection quads(BlockState state, ModelBaker baker, ResolvedModel model, TextureSlots slots);

    @Override
    default void resolveDependencies(ResolvableModel.Resolver resolver) {
        resolver.markDependency(carrier());
    }
}
