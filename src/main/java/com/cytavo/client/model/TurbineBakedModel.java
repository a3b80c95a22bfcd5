/*
 * Builds the model for an assembled turbine component by baking its base carrier, plus a _shell
 * carrier for blade components, with one Y rotation taken from the block's FACING value, and
 * serves them as one model. Family reads the block's TurbinePart to decide whether the shell is
 * included and packs that choice into a Root with the base identifier and yaw. Root declares its
 * carriers as dependencies before bake fetches, rotates and wraps each in order. The baked model
 * replays those fixed parts with the first carrier's particle sprite and the ORed material flags,
 * whatever the position.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.SimpleBlockModel;
import com.hbm.util.Facing;
import com.cytavo.blockentity.machine.turbine.TurbinePart;
import com.cytavo.blocks.machine.turbine.TurbineComponentBlock;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * An assembled turbine part's model as one baked model: the base carrier,
 * plus the {@code _shell} carrier for the blades, rotated to the block's facing.
 */
public final class TurbineBakedModel implements BlockStateModel {
    /**
     * One or two baked carriers, base first, copied into an immutable list.
     */
    private final List<BlockStateModelPart> parts;
    private final Material.Baked particle;
    /**
     * Every carrier's material flags ORed together.
     */
    private final int flags;

    private TurbineBakedModel(List<BlockStateModelPart> parts, Material.Baked particle, int flags) {
        this.parts = List.copyOf(parts);
        this.particle = particle;
        this.flags = flags;
    }

    /**
     * Same parts in the same order on every call; random plays no part.
     */
    @Override public void collectParts(RandomSource random, List<BlockStateModelPart> output) { output.addAll(parts); }
    @Override public Material.Baked particleMaterial() { return particle; }
    @Override public int materialFlags() { return flags; }

    /**
     * Only the cull test is passed on; level, position, state and random do not change the output.
     */
    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state,
                          RandomSource random, Predicate<@Nullable Direction> cullTest) {
        for (BlockStateModelPart part : parts)
            part.emitQuads(emitter, cullTest);
    }

    /** The registered root — every assembled turbine part, in hand. */
    public record Family() implements SimpleBlockModel {
        @Override
        public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
            // The cast requires this family to be registered only for TurbineComponentBlock
            // blocks; any other block throws ClassCastException here.
            TurbinePart part = ((TurbineComponentBlock) block).part();
            // The shell flag is true only for the BLADES role, which adds the _shell carrier.
            return new Root(
                    BlockModel.base(block),
                    Facing.yaw(state.getValue(TurbineComponentBlock.FACING), 180),
                    part.role() == TurbinePart.Role.BLADES);
        }
    }

    /** One unbaked root: the base frame, plus the blade rim's shell. */
    public record Root(Identifier base, float yaw, boolean shell) implements BlockStateModel.UnbakedRoot {
        private List<Identifier> carriers() {
            // Base always comes first, which is where bake takes the particle sprite from.
            return shell ? List.of(base, base.withSuffix("_shell")) : List.of(base);
        }

        /**
         * Marks one or two carriers, matching exactly what bake will fetch.
         */
        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            for (Identifier id : carriers())
                resolver.markDependency(id);
        }

        @Override
        public BlockStateModel bake(BlockState state, ModelBaker baker) {
            // A yaw of 180, for instance, becomes π radians about the vertical axis; base and
            // shell get this same pose.
            ModelState pose = Boxes.pose(new Transformation(new Matrix4f()
                    .rotateY((float) Math.toRadians(yaw))));
            List<BlockStateModelPart> parts = new ArrayList<>();
            Material.Baked particle = null;
            int flags = 0;
            for (Identifier id : carriers()) {
                ResolvedModel model = baker.getModel(id);
                TextureSlots slots = model.getTopTextureSlots();
                Material.Baked sprite = model.resolveParticleMaterial(slots, baker);
                // Only the first iteration sets it, so the base carrier's particle wins even when
                // a shell follows.
                if (particle == null) particle = sprite;
                SimpleModelWrapper part = new SimpleModelWrapper(
                        model.bakeTopGeometry(slots, baker, pose), false, sprite);
                parts.add(part);
                // Flags from base and shell combine by bitwise OR.
                flags |= part.materialFlags();
            }
            return new TurbineBakedModel(parts, particle, flags);
        }

        /**
         * Record equality over base, yaw and shell groups roots whose values match.
         */
        @Override public Object visualEqualityGroup(BlockState state) { return this; }
    }
}
