/*
 * Draws a square lock-on reticle in the world around the entity that the held AM rifle's lock
 * points at. submit() checks the player, the held item, the lock and the target entity before
 * building anything. It then sizes the reticle through vertices(), picks its colour through
 * color() from the lock's tick count, turns it to face the camera, and sends it as line geometry
 * with the pipeline declared here.
 */
package com.cytavo.client.render;

import com.hbm.client.render.ParticleRenderTypes;
import com.hbm.render.util.Vertices;
import com.cytavo.client.AMRifleClientState;
import com.cytavo.items.CursedItems;
import com.cytavo.items.weapon.AMRifleLock;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class AMRifleLockHud {
	/**
	 * Line topology with ALWAYS_PASS depth testing and depth writes off means the reticle is drawn
	 * over blocks and entities and does not hide anything drawn after it.
	 */
	public static final RenderPipeline PIPELINE = RenderPipeline.builder(ParticleRenderTypes.MATRICES_NO_FOG_SNIPPET)
			.withLocation(Identifier.parse("cytavo:pipeline/am_rifle_lock"))
			.withVertexShader(ParticleRenderTypes.LIGHTNING_NO_FOG)
			.withFragmentShader(ParticleRenderTypes.LIGHTNING_NO_FOG)
			.withVertexBinding(0,DefaultVertexFormat.POSITION_COLOR)
			.withPrimitiveTopology(PrimitiveTopology.LINES)
			.withColorTargetState(new ColorTargetState(BlendFunction.LIGHTNING))
			.withDepthStencilState(new DepthStencilState(CompareOp.ALWAYS_PASS,false))
			.withCull(false)
			.build();
	private static final RenderType TYPE = RenderType.create("cytavo_am_rifle_lock"
			,RenderSetup.builder(PIPELINE).createRenderSetup());
	private AMRifleLockHud() {}

	/**
	 * Colours are ARGB: white below 16 ticks, orange from 16, and red from 32 onward.
	 */
	public static int color(int ticks) { return ticks >= 32 ? 0xffff0000 : ticks >= 16 ? 0xffffaa00 : 0xffffffff; }
	public static Vec3[] vertices(double distance,int ticks) {
		// A zero distance returns no vertices, so nothing is emitted.
		if (distance == 0) return new Vec3[0];
		float size = 0.4F;
		float gap = ticks >= 32 ? 0 : ticks >= 16 ? 0.15F : 0.3F;
		// Size and gap grow linearly with distance, by a factor of distance / 10, which keeps the
		// reticle's on-screen size roughly constant.
		float scale = (float)(distance/10.0);
		size *= scale;
		gap *= scale;
		float outer = size + gap;
		Vec3 rd = new Vec3(-outer,-outer,0), ru = new Vec3(-outer,outer,0);
		Vec3 lu = new Vec3(outer,outer,0), ld = new Vec3(outer,-outer,0);
		// Each bracket arm is mix × 2 × outer long, which works out to exactly size. For example,
		// at distance 10 with gap 0.3 and size 0.4, outer is 0.7, mix is 0.5 - (0.3 / 0.7) / 2 ≈
		// 0.2857, and the arm is 0.4. With gap 0 from tick 32, mix is 0.5 and the arms meet in a
		// closed square.
		double mix = 0.5 - (gap/(gap+size))/2.0f;
		// Consecutive pairs form line segments: two arms from each of the four corners, eight
		// segments in all.
		return new Vec3[] {
				rd, rd.lerp(ld,mix), rd, rd.lerp(ru,mix), ru, ru.lerp(lu,mix), ru, ru.lerp(rd,mix),
				lu, lu.lerp(ru,mix), lu, lu.lerp(ld,mix), ld, ld.lerp(rd,mix), ld, ld.lerp(lu,mix)
		};
	}
	public static void submit(CameraRenderState camera,SubmitNodeCollector collector) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.level == null || minecraft.player == null) return;
		ItemStack stack = minecraft.player.getMainHandItem();
		if (!stack.is(CursedItems.GUN_CYTAVO_AMRIFLE.get())) return;
		AMRifleLock lock = AMRifleClientState.lock(stack);
		if (lock.targetId() < 0) return;
		Entity target = minecraft.level.getEntity(lock.targetId());
		if (target == null) return;
		Vec3 position = target.getEyePosition();
		Vec3 viewer = minecraft.getCameraEntity().getPosition(AMRifleRenderer.partial());
		Vec3[] lines = vertices(viewer.distanceTo(position),lock.ticks());
		int color = color(lock.ticks());
		PoseStack pose = new PoseStack();
		// Moves to the target relative to the camera, then undoes the camera's yaw and applies its
		// pitch so the reticle plane faces the viewer.
		pose.translate(position.x-camera.pos.x,position.y-camera.pos.y,position.z-camera.pos.z);
		pose.rotate(Axis.YP.rotationDegrees(-camera.yRot));
		pose.rotate(Axis.XP.rotationDegrees(camera.xRot));
		// The target position is fixed in the pose, so the emitted vertices only add the reticle's
		// local offsets.
		collector.order(1000).submitCustomGeometry(pose,TYPE,(matrix,buffer) -> {
			for (Vec3 point : lines) Vertices.emit(buffer,matrix,(float)point.x,(float)point.y,(float)point.z,color);
		});
	}
}
