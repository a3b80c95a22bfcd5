/*
 * Bakes the duct equipment body for each block state. root reads the block's base model id and the
 * state's FACING, FACE and VERTICAL values into a Root record. Root.bake loads that base model,
 * rotates its geometry with a matrix from DuctEquipmentPoses.rotation, and wraps the result as a
 * single variant. Because Root is a record, states whose fields are equal compare equal as visual
 * groups.
 */
package com.cytavo.client.model;

import com.hbm.client.model.BlockModel;
import com.hbm.client.model.Boxes;
import com.hbm.client.model.SimpleBlockModel;
import com.cytavo.blocks.network.DuctEquipmentBlock;
import com.cytavo.client.render.DuctEquipmentPoses;
import com.mojang.math.Transformation;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.ModelState;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.ResolvedModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Body of the duct equipment block, baked through {@link DuctEquipmentPoses#rotation}
 * so it follows the facing and face of the block state.
 */
public record DuctEquipmentBodyModel() implements SimpleBlockModel {

	@Override
	public BlockStateModel.UnbakedRoot root(Block block, BlockState state) {
		// Reading FACING, FACE and VERTICAL here makes them part of the Root's record equality, so
		// only states that differ in one of them, or in base model, count as visually distinct.
		return new Root(
			BlockModel.base(block),
			state.getValue(DuctEquipmentBlock.FACING),
			state.getValue(DuctEquipmentBlock.FACE),
			state.getValue(DuctEquipmentBlock.VERTICAL)
		);
	}

	private record Root(Identifier base, Direction facing, DuctEquipmentBlock.Face face, boolean vertical)
		implements BlockStateModel.UnbakedRoot {

		@Override
		public void resolveDependencies(ResolvableModel.Resolver resolver) {
			resolver.markDependency(base);
		}

		@Override
		public BlockStateModel bake(BlockState state, ModelBaker baker) {
			// The base model can be fetched here because resolveDependencies marked it as a
			// dependency beforehand.
			ResolvedModel parent = baker.getModel(base);
			TextureSlots textures = parent.getTopTextureSlots();
			Material.Baked particle = parent.resolveParticleMaterial(textures, baker);

			// Pose the shared body for this state's facing and face.
			ModelState pose = Boxes.pose(new Transformation(DuctEquipmentPoses.rotation(new Matrix4f(), state)));
			return new SingleVariant(new SimpleModelWrapper(parent.bakeTopGeometry(textures, baker, pose), false, particle));
		}

		@Override
		public Object visualEqualityGroup(BlockState state) {
			// Returning the record itself lets equal Roots, with the same base, facing, face and
			// vertical values, share one baked model.
			return this;
		}
	}

}
