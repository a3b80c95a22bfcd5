/*
 * Builds the model layer of the Null figure. Seven cuboid parts hang from the root, each with a
 * texture offset into a 64 by 64 sheet. The layer is registered under LAYER, and layer() is the
 * one place where boxes and offsets are defined.
 */
package com.cytavo.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.Identifier;

/**
 * The Null figure: a humanoid on the 64 by 64 player skin layout, with the parts NullPose.PARTS
 * names. Every part sits at the origin with no rotation, because NullPose's matrices carry each
 * part's pivot and turn.
 */
public final class NullModel {
	/**
	 * The layer key: the cytavo:null identifier with the layer name main.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(Identifier.parse("cytavo:null"), "main");

	private NullModel() {}

	public static LayerDefinition layer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		// The head rises 8 units above the origin, while the body and legs hang 12 below it; the
		// part matrices, not these boxes, set how far apart the parts sit.
		root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0)
			.addBox(-4F, -8F, -4F, 8F, 8F, 8F), PartPose.ZERO);
		// The hat layer wraps the head half a pixel out.
		root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0)
			.addBox(-4F, -8F, -4F, 8F, 8F, 8F, new CubeDeformation(0.5F)), PartPose.ZERO);
		root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16)
			.addBox(-4F, 0F, -2F, 8F, 12F, 4F), PartPose.ZERO);
		// Each arm leans one unit to its own side of the origin: x runs from -3 to 1 on the right
		// arm and from -1 to 3 on the left.
		root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16)
			.addBox(-3F, -2F, -2F, 4F, 12F, 4F), PartPose.ZERO);
		// The left limbs take their own texture regions at rows 48, apart from the right limbs'
		// regions at row 16.
		root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(32, 48)
			.addBox(-1F, -2F, -2F, 4F, 12F, 4F), PartPose.ZERO);
		root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16)
			.addBox(-2F, 0F, -2F, 4F, 12F, 4F), PartPose.ZERO);
		root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(16, 48)
			.addBox(-2F, 0F, -2F, 4F, 12F, 4F), PartPose.ZERO);
		// The texture size matches the 64 by 64 skin layout that the offsets above assume.
		return LayerDefinition.create(mesh, 64, 64);
	}
}
