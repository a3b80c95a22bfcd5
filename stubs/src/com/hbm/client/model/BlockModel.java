// Stand-in for the host mod (com.hbm): com.hbm.client.model.BlockModel, written from the addon's callers.
package com.hbm.client.model;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block's code-built model: prepare loads shared data once per reload, root makes the unbaked
 * root per block state. Blocks name theirs with Reg.Handle.bakedBy.
 */
public interface BlockModel<T> {
    T prepare();

    BlockStateModel.UnbakedRoot root(T prepared, Block block, BlockState state);

    /** The block's own model id: "ns:block/path". */
    static Identifier base(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id.withPath("block/" + id.getPath());
    }

    /** The material of the named texture slot of the model. */
    static Material.Baked slot(ModelBaker baker, ResolvedModel model, TextureSlots slots, String name) {
        return null;
    }
}
