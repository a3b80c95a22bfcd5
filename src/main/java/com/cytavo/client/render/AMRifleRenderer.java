package com.cytavo.client.render;

import com.hbm.client.weapon.GunClientState;
import com.hbm.items.weapon.sedna.GunBaseNTItem;
import com.hbm.render.item.weapon.sedna.GunAnimationChannels;
import com.hbm.render.item.weapon.sedna.GunRenderDefinition;
import com.hbm.render.item.weapon.sedna.GunRenderState;
import com.hbm.render.item.weapon.sedna.RestBody;
import com.hbm.render.item.weapon.sedna.WeaponItemRenderer;
import com.hbm.util.GameTime;
import com.cytavo.client.AMRifleClientState;
import com.cytavo.items.weapon.AMRifleItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/// Renderer for the AM rifle.
public final class AMRifleRenderer extends WeaponItemRenderer {
	private AMRifleMeshes meshes;
	private GunRenderDefinition body;

	/// Animation channels of the rifle's rig.
	private static final class Rig {
		/**
		 * Channel names and axes are fixed here; the render definition and the drawing code read
		 * DRAW, KICK and CHARGE through these handles.
		 */
		static final GunAnimationChannels RIG = new GunAnimationChannels();
		static final GunAnimationChannels.Scalar DRAW = RIG.x("EQUIP");
		static final GunAnimationChannels.Scalar KICK = RIG.z("RECOIL");
		static final GunAnimationChannels.Scalar CHARGE = RIG.z("CHARGE");

		static {
			RIG.carries(new String[]{"COUNT", "CYCLE"});
		}
	}

	/// Installs the meshes and builds the render definition: one aim pose with a scope and one
	/// without, and the body, which is drawn unless a scoped rifle is held in steady aim.
	public void install(AMRifleMeshes meshes) {
		this.meshes = meshes;
		// The scope decides both the aim pose and whether the body is drawn: a scoped rifle in
		// steady aim hides the body entirely, an unscoped one always shows it.
		body = GunRenderDefinition.on(Rig.RIG)
			.shift(0.0, 0.0, 0.875).either(render -> AMRifleItem.hasScope(render.stack()),
					front -> front.aim(-1.2F, -1.2F, 2, 0, -1.046875, 1.2),
					rail -> rail.aim(-1.2F, -1.2F, 2, 0, -0.90625, 1))
			.body()
			.when(render -> !AMRifleItem.hasScope(render.stack()) || !render.steadyAim(),
				rifle -> rifle.size(0.3125).hinge(0, -1, -6, Axis.XP, Rig.DRAW).slideZ(Rig.KICK).custom(
						drawing -> common(drawing.stack(), drawing.pose(), drawing.collector(), drawing.light(),
								drawing.frame().getPartialTick(), (float) drawing.get(Rig.CHARGE)),
						(render, pose, collector) -> {
							// each visible part in the rifle's common frame, with the current fan angle
							Matrix4f frame = AMRifleFrames.common(new Matrix4f(pose));
							// This path gets no partial tick from the drawing, so it takes the
							// camera entity's own.
							float angle = AMRifleClientState.state(render.stack()).angle(partial());
							// Each part gets a fresh copy of the common frame, so nothing one part
							// does to its matrix reaches the next; the charge is fixed at 0 here.
							for (int part = 0; part < AMRifleMeshes.NAMES.length; part++)
								if (visible(render.stack(), part))
									collector.part(AMRifleFrames.part(new Matrix4f(frame), part, angle, 0),
											meshes.meshes[part], meshes.ids[part], meshes.textures[part]);
						})
				.custom(AMRifleRenderer::flash, null))
			.build();
	}

	/// Partial tick of the camera entity for the current frame.
	public static float partial() {
		var minecraft = Minecraft.getInstance();
		return minecraft.gameRenderer.mainCamera().getCameraEntityPartialTicks(minecraft.getDeltaTracker());
	}

	protected float getTurnMagnitude(ItemStack stack) {
		// Positive only while aiming.
		return GunBaseNTItem.getIsAiming(stack) ? 2.5F : -0.25F;
	}

	/// Narrows the view with the hand aim, much further with a scope.
	public float getViewFOV(ItemStack stack, float fovIn) {
		float aim = GunClientState.getHandAim();
		// At a hand aim of 1 with a scope, a 70° view becomes 70 × 0.125 = 8.75°; without a scope
		// it becomes 70 × 0.8 = 56°.
		return fovIn * (1.0F - aim * (AMRifleItem.hasScope(stack) ? 0.875F : 0.2F));
	}

	// -- first person
	public void setupFirstPerson(GunRenderState render, PoseStack ctx) { body.setupFirstPerson(render, ctx); }

	public void renderFirstPerson(GunRenderState render, PoseStack ctx, SubmitNodeCollector collector, int combinedLight) {
		body.renderFirstPerson(render, ctx, collector, combinedLight);
	}

	/// Draws the muzzle flash for 150 ms after the last shot, a red and a smaller orange layer.
	private static void flash(GunRenderDefinition.Drawing render) {
		long fired = AMRifleClientState.state(render.stack()).firedAt();
		long elapsed = GameTime.now() - fired;
		// Long.MIN_VALUE marks a rifle that has not fired; a negative elapsed time means the shot
		// is stamped ahead of now and is skipped too.
		if (fired == Long.MIN_VALUE || elapsed < 0 || elapsed >= 3 * 50)
			return;
		var pose = render.pose();
		// The push and pop keep the flash offsets off the pose shared with the body.
		pose.pushPose();
		pose.translate(0, 1.5, 12);
		pose.rotate(Axis.YP.rotationDegrees(90));
		// The duration passed matches the 150 ms window checked above.
		renderLaserFlash(render.collector(), pose, fired, 3 * 50, 1.5, 0xff0000);
		// The orange layer sits 0.25 back along the turned axis, at half the red one's size.
		pose.translate(0, 0, -0.25);
		renderLaserFlash(render.collector(), pose, fired, 3 * 50, 0.75, 0xff8000);
		pose.popPose();
	}

	/// Draws every visible part, posed by the fan angle and the reload charge.
	public void common(ItemStack stack, PoseStack ctx, SubmitNodeCollector collector, int combinedLight, float partial, float charge) {
		ctx.pushPose();
		// The pose is pushed once around the whole rifle and again around each part, so no part's
		// matrix carries into the next.
		ctx.translate(0, 0.5, -1.5);
		float angle = AMRifleClientState.state(stack).angle(partial);
		for (int part = 0; part < AMRifleMeshes.NAMES.length; part++) {
			if (!visible(stack, part)) continue;
			ctx.pushPose();
			ctx.mulPose(AMRifleFrames.part(new Matrix4f(), part, angle, charge));
			meshes.submit(part, ctx, collector, combinedLight);
			ctx.popPose();
		}
		ctx.popPose();
	}

	/// Part 2 shows with a scope, part 6 with a refractor and part 5 without one.
	public static boolean visible(ItemStack stack, int part) {
		// Parts 5 and 6 are exclusive; every other index, including ones past the mesh list,
		// always shows.
		return switch (part) {
			case 2 -> AMRifleItem.hasScope(stack);
			case 6 -> AMRifleItem.hasRefractor(stack);
			case 5 -> !AMRifleItem.hasRefractor(stack);
			default -> true;
		};
	}

	public void restBody(ItemStack stack, RestBody pose) {
		body.restBody(stack, pose);
	}

	public GunAnimationChannels rig() {
		return Rig.RIG;
	}
}
