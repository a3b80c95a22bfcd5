/*
 * Loads and checks the AM rifle meshes and builds, for each of the seven named parts, the source
 * mesh, group id, texture, instanced Flywheel model and immediate-mode render type. All arrays are
 * indexed in NAMES order, which is also the index that AMRifleFrames.part expects. submit() draws
 * one part through the immediate path.
 */
package com.cytavo.client.render;

import com.hbm.client.model.Meshes;
import com.hbm.client.render.flywheel.MeshPart;
import com.hbm.main.ResourceManager;
import com.hbm.render.item.weapon.sedna.WeaponItemRenderer;
import com.hbm.render.loader.HFRWavefrontObject;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.engine_room.flywheel.api.model.Model;

import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public final class AMRifleMeshes {
	public static final Identifier MODEL = Identifier.parse("cytavo:models/weapons/am_rifle/am_rifle.obj");
	public static final Identifier TEXTURE = Identifier.parse("cytavo:textures/_integrated/weapons/am_rifle/am_rifle.png");
	public static final String[] NAMES = {"Gun", "Fan", "Scope", "Grip", "BarrelBase", "Barrel", "BarrelShotgun"};
	public final HFRWavefrontObject[] meshes;
	public final int[] ids;
	public final Identifier[] textures;
	public final Model[] models;
	public final RenderType[] types;

	public AMRifleMeshes() {
		HFRWavefrontObject model = Meshes.load(MODEL);
		// Scope and BarrelShotgun come from other models, so the rifle's own file must hold
		// exactly the other five groups. A count of 5 together with an equal five-name set also
		// rules out duplicate group names.
		Set<String> expected = Set.of(NAMES[0], NAMES[1], NAMES[3], NAMES[4], NAMES[5]);
		if (model.groups.length != 5
				|| !Set.copyOf(model.getGroupNames()).equals(expected)) {
			throw new IllegalStateException("Unexpected AM rifle mesh partition " + model.getGroupNames());
		}
		// Parts 2 and 6 come from shared models and use those models' textures; the rest come from
		// the rifle's own file.
		meshes = new HFRWavefrontObject[]{model, model, ResourceManager.lilmac, model, model, model, ResourceManager.lasrifle_mods};
		ids = new int[NAMES.length];
		textures = new Identifier[]{TEXTURE, TEXTURE, ResourceManager.lilmac_scope_tex,
				ResourceManager.lasrifle_tex, ResourceManager.lasrifle_tex, ResourceManager.lasrifle_tex,
				ResourceManager.lasrifle_mods_tex};
		models = new Model[NAMES.length];
		types = new RenderType[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			// Each id is looked up in that part's own source mesh, so the same index is valid in
			// meshes, ids and groups together.
			ids[i] = meshes[i].partId(NAMES[i]);
			models[i] = MeshPart.obj(meshes[i].groups[ids[i]], true, MeshPart.litCutout(textures[i])).model();
			// models serve the instanced Visual path and types serve the immediate submit() path,
			// both with the same texture.
			types[i] = RenderTypes.entityCutoutCull(textures[i]);
		}
	}

	public void submit(int part,PoseStack pose,SubmitNodeCollector collector,int light) {
		WeaponItemRenderer.submitPart(collector,pose,types[part],meshes[part],ids[part],light);
	}
}
