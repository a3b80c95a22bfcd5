/*
 * Renders one smoke particle as six InstanceParticle billboards from the shared smoke model, one
 * for each quad offset. Each frame, write places every quad at the particle's interpolated
 * position plus its offset, relative to the render origin captured at construction, and copies the
 * size, color and light. Once the particle is dead, the quads are only hidden.
 */
package com.cytavo.client.particle;

import com.hbm.client.particle.InstanceParticle;
import com.cytavo.client.render.RBMKSmokeRenderers;

import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import net.minecraft.core.Vec3i;

public final class RBMKSmokeVisual implements EffectVisual<RBMKSmokeParticle>,SimpleDynamicVisual {
	private final RBMKSmokeParticle particle;
	private final InstanceParticle[] quads;
	private final Vec3i origin;
	public RBMKSmokeVisual(VisualizationContext context,RBMKSmokeParticle particle,float partial) {
		this.particle = particle;
		quads = new InstanceParticle[6];
		origin = context.renderOrigin();
		Instancer<InstanceParticle> instances = context.instancerProvider().instancer(InstanceParticle.TYPE,RBMKSmokeRenderers.model());
		for (int quad = 0;quad < quads.length;quad++) {
			quads[quad] = instances.createInstance();
			// Each billboard uses the whole texture.
			quads[quad].uvRegion(0,0,1,1);
		}
		write(partial);
	}
	private void write(float partial) {
		for (int quad = 0;quad < quads.length;quad++) {
			InstanceParticle instance = quads[quad];
			instance.setVisible(particle.isAlive());
			if (!particle.isAlive()) continue;
			float x = (float)(particle.interpX(partial)-origin.getX()+particle.offset(quad,0));
			float y = (float)(particle.interpY(partial)-origin.getY()+particle.offset(quad,1));
			float z = (float)(particle.interpZ(partial)-origin.getZ()+particle.offset(quad,2));
			instance.position(x,y,z);
			// Previous position is set equal to the current one because interpolation is already
			// done here with partial.
			instance.previousPosition(x,y,z);
			// halfSize is doubled to give the full edge length.
			instance.size(2*particle.halfSize());
			instance.animation(0,0,0,1);
			instance.colorArgb(particle.color(quad));
			instance.light(particle.light(partial)).setChanged();
		}
	}
	@Override
	public void beginFrame(DynamicVisual.Context context) { write(context.partialTick()); }
	/**
	 * Left empty because beginFrame redoes all instance state every frame.
	 */
	@Override
	public void update(float partial) {
	}
	@Override
	public void delete() { for (InstanceParticle instance : quads) instance.delete(); }
}
