/*
 * Renders a jumping block entity's body as a Flywheel effect visual. It uses two transformed
 * instances for the particle's core and top geometry, plus the owner block entity's own visual,
 * which is built inside an embedding that is lifted by the jump height. On every frame and update,
 * write rebuilds the instances if the geometry object has changed, hides everything and deletes
 * the child once the particle dies, and otherwise positions the instances and the embedding. Light
 * sections come from both models' light bounds plus the child's reported sections shifted by the
 * height, and they reach the collector only when the set changes.
 */
package com.cytavo.client.particle;

import com.hbm.client.render.flywheel.LightBounds;
import com.cytavo.client.RBMKJumpReplay;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.EffectVisual;
import dev.engine_room.flywheel.api.visual.SectionTrackedVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.BlockEntityVisualizer;
import dev.engine_room.flywheel.api.visualization.VisualEmbedding;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.api.visualization.VisualizerRegistry;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.SectionPos;
import net.minecraft.core.Vec3i;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

final class RBMKJumpBodyVisual implements EffectVisual<RBMKJumpBodyParticle>,SimpleDynamicVisual,ShaderLightVisual {
	private final VisualizationContext context;
	private final RBMKJumpBodyParticle particle;
	private final VisualEmbedding embedding;
	/**
	 * Null when no visualizer is registered for the owner's block entity type.
	 */
	private final @Nullable BlockEntityVisual<?> child;
	private RBMKJumpBodyParticle.Geometry geometry;
	private @Nullable TransformedInstance core;
	private @Nullable TransformedInstance top;
	private SectionTrackedVisual.@Nullable SectionCollector collector;
	/**
	 * Replaced as a whole by a copy each time the child reports sections. The copies are shifted
	 * by the jump height in publishLight.
	 */
	private LongSet childSections = new LongOpenHashSet();
	/**
	 * Last set handed to the collector. publishLight compares against it so it can skip calls that
	 * would change nothing.
	 */
	private LongSet lastSections = new LongOpenHashSet();
	/**
	 * Scratch matrix reused across calls. Each use starts with translation(), which overwrites any
	 * earlier content.
	 */
	private final Matrix4f pose = new Matrix4f();
	private final Matrix3f normal = new Matrix3f();
	/**
	 * Makes sure child.delete runs at most once, whether it is reached from the particle dying or
	 * from delete().
	 */
	private boolean childRetired;

	RBMKJumpBodyVisual(VisualizationContext context,RBMKJumpBodyParticle particle,float partial) {
		this.context = context;
		this.particle = particle;
		embedding = context.createEmbedding(context.renderOrigin());
		BlockEntityVisualizer<?> visualizer = VisualizerRegistry.getVisualizer(particle.owner.getType());
		child = visualizer == null ? null : visualizer.createVisual(embedding,particle.owner,partial);
		// Calls cursed$jumpReplay(true) on a child that implements RBMKJumpReplay before it is
		// first positioned.
		if (child instanceof RBMKJumpReplay replay) replay.cursed$jumpReplay(true);
		// The child's callback only records its sections here. Merging and shifting them happens
		// in publishLight.
		if (child instanceof SectionTrackedVisual tracked) tracked.setSectionCollector(sections -> childSections = new LongOpenHashSet(sections));
		geometry = particle.geometry();
		replace();
		write(partial);
	}
	/**
	 * Deletes any old instances, then makes one per geometry part. A part with zero vertices gets
	 * null, so core and top may each be absent.
	 */
	private void replace() {
		if (core != null) core.delete();
		if (top != null) top.delete();
		core = geometry.core().vertices() == 0 ? null : context.instancerProvider()
			.instancer(InstanceTypes.TRANSFORMED,geometry.core().model)
			.createInstance();
		top = geometry.top().vertices() == 0 ? null : context.instancerProvider()
			.instancer(InstanceTypes.TRANSFORMED,geometry.top().model)
			.createInstance();
	}
	private void write(float partial) {
		// This is an identity check, so any new Geometry object from the particle forces a
		// rebuild, even if its contents are the same.
		if (geometry != particle.geometry()) {
			geometry = particle.geometry();
			replace();
		}
		boolean alive = particle.isAlive();
		if (core != null) core.setVisible(alive);
		if (top != null) top.setVisible(alive);
		// Instances are hidden before returning, and the child is retired exactly once, so nothing
		// of a dead jump stays drawn.
		if (!alive) {
			retireChild();
			return;
		}
		double height = particle.height(partial);
		Vec3i origin = context.renderOrigin();
		float x = (float)(particle.core.getX()-origin.getX());
		// Example: origin y 0, core y 64, top y 67, height 2.5 gives the core y 66.5 and the top y
		// 69.5, because the top adds its offset from the core.
		float y = (float)(particle.core.getY()-origin.getY()+height);
		float z = (float)(particle.core.getZ()-origin.getZ());
		if (core != null) core.setTransform(pose.translation(x,y,z)).light(0).setChanged();
		if (top != null) top.setTransform(pose.translation(x,y+particle.top.getY()-particle.core.getY(),z))
			.light(0)
			.setChanged();
		// The child visual gets only a vertical shift by the jump height. The identity normal
		// matrix fits because a translation does not rotate.
		embedding.transforms(pose.translation(0,(float)height,0),normal.identity());
		if (child != null) child.update(partial);
		publishLight(height);
	}
	private void publishLight(double height) {
		SectionTrackedVisual.SectionCollector target = collector;
		if (target == null) return;
		LongOpenHashSet result = new LongOpenHashSet();
		LightBounds.sections(result::addAll,LightBounds.lightBounds(geometry.core().model,pose.translation(0,(float)height,0),particle.core),null);
		LightBounds.sections(result::addAll,LightBounds.lightBounds(geometry.top().model,pose.translation(0,(float)height,0),particle.top),null);
		// child sections are shifted up by the current jump height
		for (LongIterator iterator = childSections.iterator(); iterator.hasNext();) {
			long section = iterator.nextLong();
			int x = SectionPos.x(section);
			int y = SectionPos.y(section);
			int z = SectionPos.z(section);
			// Example: child section y 4 covers blocks 64–79. With height 2.5, first is
			// floor(65.5)=65, in section 4, and last is floor(82.5)=82, in section 5, so sections
			// 4 and 5 are added. The range is widened by one block on each side.
			int first = SectionPos.blockToSectionCoord((int)Math.floor(y * 16.0+height - 1));
			int last = SectionPos.blockToSectionCoord((int)Math.floor(y * 16.0+15+height + 1));
			for (int sy = first;sy <= last;sy++) result.add(SectionPos.asLong(x,sy,z));
		}
		// An unchanged set is not republished.
		if (result.equals(lastSections)) return;
		lastSections = result;
		target.sections(result);
	}
	@Override
	public void setSectionCollector(SectionTrackedVisual.SectionCollector collector) {
		this.collector = collector;
		// Clearing this makes sure the new collector always receives the first computed set.
		lastSections = new LongOpenHashSet();
		// Uses partial 1, which is the height at the end of the current tick.
		publishLight(particle.height(1));
	}
	private void retireChild() {
		if (childRetired) return;
		if (child != null) child.delete();
		childRetired = true;
	}
	@Override
	public void beginFrame(DynamicVisual.Context context) {
		write(context.partialTick());
		// write has already hidden the instances and retired the child, so a dead particle skips
		// the child's frame and the light publish.
		if (!particle.isAlive()) return;
		if (child instanceof SimpleDynamicVisual dynamic) dynamic.beginFrame(context);
		// Published again after the child's beginFrame so that sections the child reported during
		// its frame are included.
		publishLight(particle.height(context.partialTick()));
	}
	@Override
	public void update(float partial) { write(partial); }
	@Override
	public void delete() {
		if (core != null) core.delete();
		if (top != null) top.delete();
		retireChild();
		// Deleted after the child, which was created inside this embedding.
		embedding.delete();
	}
}
