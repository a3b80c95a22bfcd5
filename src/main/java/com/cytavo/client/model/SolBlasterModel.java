/*
 * Builds the block's rendered model by baking five carrier models: the base identifier and its
 * _containment, _inside, _black and _stain variants. All five share one Y rotation taken from the
 * block's FACING value and are served as a single model. Family turns each block state into a Root
 * holding the base identifier and the yaw. Root first declares every carrier as a dependency, then
 * bake fetches, rotates and wraps each one in list order. The particle sprite, combined flags and
 * part list are fixed at bake time and never vary by position.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.SimpleBlockModel;
import com.hbm.util.Facing;
import com.cytavo.blocks.machine.SolBlasterBlock;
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
 * The Sol-Blaster's model as one baked model, assembled from the {@code base},
 * {@code base_containment}, {@code base_inside}, {@code base_black} and
 * {@code base_stain} carriers, all rotated to the block's facing.
 */
public final class SolBlasterModel implements BlockStateModel {
    /**
     * Baked carriers in carrier order, base first, held as an immutable copy so the builder list
     * can't alter them later.
     */
    private final List<BlockStateModelPart> parts;
    private final Material.Baked particle;
    /**
     * Union of every part's material flags, ORed together in bake.
     */
    private final int flags;

    private SolBlasterModel(List<BlockStateModelPart> parts, Material.Baked particle, int flags) {
        this.parts = List.copyOf(parts);
        this.particle = particle;
        this.flags = flags;
    }

    /**
     * Ignores random: every call appends the same parts in the same order.
     */
    @Override public void collectParts(RandomSource random, List<BlockStateModelPart> output) { output.addAll(parts); }
    @Override public Material.Baked particleMaterial() { return particle; }
    @Override public int materialFlags() { return flags; }

    /**
     * Level, position, state and random are unused; each part emits its own quads against the same
     * cull test.
     */
    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state,
                          RandomSource random, Predicate<@Nullable Direction> cullTest) {
        for (BlockStateModelPart part : parts)
            part.emitQuads(emitter, cullTest);
    }

    /** The registered root — every state of the block, in hand. */
    public record Family() implements SimpleBlockModel {
        @Override
        public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
            // The yaw is what Facing.yaw gives for this state's FACING with 180 passed alongside,
            // so states with equal base and yaw yield equal Roots.
            return new Root(
                    BlockModel.base(block),
                    Facing.yaw(state.getValue(SolBlasterBlock.FACING), 180));
        }
    }

    /** One unbaked root per block — the carriers ARE the shape. */
    public record Root(Identifier base, float yaw) implements BlockStateModel.UnbakedRoot {
        /**
         * Order matters: bake takes the particle sprite from the first entry, so base must stay
         * first.
         */
        private List<Identifier> carriers() {
            return List.of(base, base.withSuffix("_containment"), base.withSuffix("_inside"), base.withSuffix("_black"),
                    base.withSuffix("_stain"));
        }

        /**
         * Every carrier must be marked here so that baker.getModel can hand it back resolved
         * during bake.
         */
        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
            for (Identifier id : carriers())
                resolver.markDependency(id);
        }

        /**
         * Degrees become radians for JOML's rotateY, so a yaw of 90 is a quarter turn about the
         * vertical axis; the one pose is shared by all five carriers so they stay aligned.
         */
        @Override
        public BlockStateModel bake(BlockState state, ModelBaker baker) {
            // the orientation transform is baked into every carrier
            ModelState pose = Boxes.pose(new Transformation(new Matrix4f()
                    .rotateY((float) Math.toRadians(yaw))));
            List<BlockStateModelPart> parts = new ArrayList<>();
            Material.Baked particle = null;
            int flags = 0;
            for (Identifier id : carriers()) {
                ResolvedModel model = baker.getModel(id);
                TextureSlots slots = model.getTopTextureSlots();
                Material.Baked sprite = model.resolveParticleMaterial(slots, baker);
                if (particle == null) particle = sprite; // the base carrier's particle
                SimpleModelWrapper part = new SimpleModelWrapper(
                        model.bakeTopGeometry(slots, baker, pose), false, sprite);
                parts.add(part);
                // ORing keeps any flag set by any carrier, e.g. parts with flags 1 and 2 give 3.
                flags |= part.materialFlags();
            }
            return new SolBlasterModel(parts, particle, flags);
        }

        /**
         * A record compares by base and yaw, so roots with equal values fall into one group.
         */
        @Override public Object visualEqualityGroup(BlockState state) { return this; }
    }
}
