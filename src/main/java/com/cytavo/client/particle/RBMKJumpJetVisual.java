/*
 * Draws one jet particle as a single tinted instance. Each animation frame has its own cached
 * model whose UVs select one 0.05-wide strip of the texture. On each frame and update it hides the
 * instance if the particle is dead, moves the instance to the current frame's model when the frame
 * changes, and sets the camera-facing pose, alpha tint and full-bright light.
 */
package com.cytavo.client.particle;

import com.hbm.client.render.flywheel.PackedQuadMesh;
import com.cytavo.client.render.RBMKJumpRenderTypes;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.SingleMeshModel;
import dev.engine_room.flywheel.lib.util.RendererReloadCache;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;

final class RBMKJumpJetVisual implements EffectVisual<RBMKJumpJetParticle>,SimpleDynamicVisual {
	/**
	 * One model per frame index, built lazily from mesh and shared by every jet visual.
	 */
	private static final RendererReloadCache<Integer,Model> MODELS = new RendererReloadCache<>(frame -> new SingleMeshModel(mesh(frame),RBMKJumpRenderTypes.JET_MATERIAL));
	private final RBMKJumpJetParticle particle;
	private final VisualizationContext context;
	private final SourceFloatTintInstance instance;
	private int frame;
	RBMKJumpJetVisual(VisualizationContext context,RBMKJumpJetParticle particle) {
		this.context = context;
		this.particle = particle;
		frame = particle.frame();
		instance = context.instancerProvider().instancer(SourceFloatTintInstance.TYPE,MODELS.get(frame)).createInstance();
		write();
	}
	static PackedQuadMesh mesh(int frame) {
		// Example: frame 7 gives u 0.35 and v 0.40, so each frame selects its own 0.05-wide strip.
		float u = frame*0.05f;
		float v = u+0.05f;
		return PackedQuadMesh.of(new float[] {
			-1,0,0,v,
			1,0,1,0,
			-1,4,0,v,
			0,0,1,0,
			1,4,0,u,
			0,0,1,0,
			1,0,0,u,
			1,0,1,0,
		},null,null);
	}
	private void write() {
		instance.setVisible(particle.isAlive());
		if (!particle.isAlive()) return;
		int f = particle.frame();
		if (f != frame) {
			// stealInstance moves the existing instance over to the new frame's instancer, so the
			// same instance handle keeps being used.
			context.instancerProvider().instancer(SourceFloatTintInstance.TYPE,MODELS.get(f)).stealInstance(instance);
			frame = f;
		}
		Vec3i origin = context.renderOrigin();
		instance
			.setTransform(particle.pose(Minecraft.getInstance().gameRenderer.mainCamera(),new Vec3(origin.getX(),origin.getY(),origin.getZ())))
			.color(1,1,1,particle.alpha())
			.light(LightTexture.FULL_BRIGHT)
			.setChanged();
	}
	@Override
	public void beginFrame(DynamicVisual.Context context) { write(); }
	@Override
	public void update(float partial) { write(); }
	@Override
	public void delete() { instance.delete(); }
}
