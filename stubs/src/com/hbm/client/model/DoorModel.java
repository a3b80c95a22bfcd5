// Stand-in for the host mod (com.hbm): com.hbm.client.model.DoorModel, written from the addon's callers.
package com.hbm.client.model;

import com.hbm.blockentity.door.DoorType;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The static parts of a door block, baked from its door type's mesh. */
public final class DoorModel implements SimpleBlockModel {
    public DoorModel() {
    }

    @Override
    public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
        return Root.of(state);
    }

    /** Mixin target: quads builds the static groups with ObjUnbakedGeometry.Group.opaque. */
    public static final class Root implements CarrierRoot {
        private final Identifier carrier;
        private final DoorType kind;
        private final BlockState state;

        private Root(Identifier carrier, DoorType kind, BlockState state) {
            this.carrier = carrier;
            this.kind = kind;
            this.state = state;
        }

        public static Root of(BlockState state) {
            return new Root(BlockModel.base(state.getBlock()), null, state);
        }

        public BlockState state() {
            return state;
        }

        @Override
        public Identifier carrier() {
            return carrier;
        }

        @Override
        public QuadCollection quads(BlockState state, ModelBaker baker, ResolvedModel model, TextureSlots slots) {
            ObjUnbakedGeometry.Group staticParts = ObjUnbakedGeometry.Group.opaque(null, null,
                    BlockModel.slot(baker, model, slots, "texture"), Boxes.IDENTITY);
            return ObjUnbakedGeometry.bakeGroups(java.util.List.of(staticParts), 0F, 0F, 0F);
        }

        @Override
        public BlockStateModel bake(BlockState state, ModelBaker baker) {
            return null;
        }

        @Override
        public Object visualEqualityGroup(BlockState state) {
            return this;
        }
    }
}
