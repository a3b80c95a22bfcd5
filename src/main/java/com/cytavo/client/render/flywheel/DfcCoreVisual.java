/*
 * Renders the core of a DfcChamberBlockEntity with Flywheel instances rebuilt from a fresh
 * DfcCoreSnapshot on construction and on every frame. updateParts walks the snapshot's draws,
 * flare, tubes, sparks and beams in turn. Each kind is matched by position to a pooled instance,
 * which is created when the pool is too short, replaced when its model or layer count changes, and
 * hidden when the snapshot has fewer entries. The shared world matrix is rebuilt from visualPos
 * before each pose, and _delete frees every pooled instance.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.blockentity.machine.dfc.DfcChamberBlockEntity;
import com.hbm.util.GameTime;
import com.cytavo.client.render.DfcBeamVisual;
import com.cytavo.client.render.DfcComponentSnapshot;
import com.cytavo.client.render.DfcCoreEffectInstance;
import com.cytavo.client.render.DfcCoreMeshes;
import com.cytavo.client.render.DfcCoreSnapshot;
import com.cytavo.client.render.DfcCoreSparks;
import com.cytavo.client.render.DfcFloatColorInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class DfcCoreVisual extends AbstractBoundedBlockEntityVisual<DfcChamberBlockEntity> implements CulledDynamicVisual {
	private final VisualizationContext context;
	/**
	 * Keeps the model next to the instance so a later frame can tell, by identity, whether the
	 * slot still shows the same mesh.
	 */
	private record Draw(Model model,DfcFloatColorInstance instance,boolean solid) {}
	/**
	 * Slot i holds the i-th non-premultiplied snapshot draw. Slots past the current count stay
	 * allocated but are hidden, so they can be reused.
	 */
	private final List<Draw> draws = new ArrayList<>();
	private final List<DfcCoreEffectInstance> tubes = new ArrayList<>();
	private final List<DfcBeamVisual> beams = new ArrayList<>();
	/**
	 * Runs alongside beams: entry i is the layer count that beams.get(i) was built with, and it
	 * decides whether that visual must be rebuilt.
	 */
	private final List<Integer> layers = new ArrayList<>();
	/**
	 * Scratch matrix reused for every pose so no matrix is allocated per frame. Each use starts
	 * with translation(), which resets it first.
	 */
	private final Matrix4f world = new Matrix4f();
	private DfcCoreEffectInstance flare;
	private final DfcCoreSparks sparks;

	public DfcCoreVisual(VisualizationContext context,DfcChamberBlockEntity entity,float partial) {
		super(context,entity,partial);
		this.context = context;
		sparks = new DfcCoreSparks(context);
		updateParts(partial);
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		updateParts(context.partialTick());
	}

	/**
	 * Extracts the snapshot once and then fills four pools in fixed order. Each pool keeps its own
	 * running index, which is reset to 0 before each loop.
	 */
	private void updateParts(float partial) {
		DfcCoreSnapshot snapshot = DfcCoreSnapshot.extract(blockEntity,partial);
		int index = 0;
		for (DfcCoreSnapshot.Draw draw : snapshot.draws) {
			// Premultiplied draws take no slot here, so index counts only the draws this visual
			// renders.
			if (draw.material() == DfcCoreSnapshot.Material.PREMULTIPLIED)
				continue;
			Model model = DfcCoreMeshes.model(draw);
			Draw instance;
			if (index == draws.size()) {
				instance = new Draw(model,instancerProvider().instancer(DfcFloatColorInstance.TYPE,model).createInstance(),draw.material()==DfcCoreSnapshot.Material.OPAQUE_CULL);
				draws.add(instance);
			} else {
				instance = draws.get(index);
				// A different model can't be reused, so the old instance is deleted and a new one
				// takes the same slot.
				if (instance.model() != model) {
					instance.instance().delete();
					instance = new Draw(model,instancerProvider().instancer(DfcFloatColorInstance.TYPE,model).createInstance(),draw.material()==DfcCoreSnapshot.Material.OPAQUE_CULL);
					draws.set(index,instance);
				}
			}
			world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(draw.pose());
			// Set on every use because an earlier frame may have hidden this slot as surplus.
			instance.instance().setVisible(true);
			instance.instance().updatePose(world,draw.r(),draw.g(),draw.b(),draw.a());
			index++;
		}
		// Example: 5 slots exist and this snapshot has 3 drawable entries, so slots 3 and 4 are
		// hidden rather than deleted.
		for (int i = index; i < draws.size(); i++)
			draws.get(i).instance().setVisible(false);
		if (snapshot.flare != null) {
			// The flare instance is created lazily, the first time a snapshot carries one.
			if (flare == null)
				flare = instancerProvider().instancer(DfcCoreEffectInstance.FLARE,DfcCoreMeshes.flare()).createInstance();
			world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(snapshot.flare);
			// OR-ing 0xff000000 forces the top byte to full, so 0x00ff8800 becomes 0xffff8800 and
			// the colour never arrives fully transparent.
			flare.updatePose(world,snapshot.color|0xff000000,0,0,0,0);
		} else if (flare != null)
			flare.setVisible(false);
		index = 0;
		for (DfcCoreSnapshot.Tube tube : snapshot.tubes) {
			if (index == tubes.size())
				tubes.add(instancerProvider().instancer(DfcCoreEffectInstance.TUBE,DfcCoreMeshes.tube()).createInstance());
			world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(tube.pose());
			// The colour argument is -1, which is every bit set (0xffffffff). The distance and
			// both radii are narrowed from double to float.
			tubes.get(index++).updatePose(world,-1,(float)tube.distance(),(float)tube.startRadius(),(float)tube.endRadius(),tube.scroll());
		}
		for (int i = index; i < tubes.size(); i++)
			tubes.get(i).setVisible(false);
		// Sparks are placed at the block centre (+0.5 on each axis) and scaled by 0.3125 (5/16),
		// instead of using a per-entry pose like the other parts.
		world.translation(visualPos.getX()+0.5f,visualPos.getY()+0.5f,visualPos.getZ()+0.5f).scale(0.3125f);
		sparks.updateParts(world,GameTime.millis(),snapshot.sparks);
		index = 0;
		for (DfcComponentSnapshot.Beam beam : snapshot.beams) {
			if (index == beams.size()) {
				beams.add(new DfcBeamVisual(context,beam.layers()));
				layers.add(beam.layers());
			} else if (layers.get(index) != beam.layers()) {
				beams.get(index).delete();
				beams.set(index,new DfcBeamVisual(context,beam.layers()));
				layers.set(index,beam.layers());
			}
			world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(beam.pose());
			beams.get(index++).update(world,beam.direction(),beam.wave(),beam.seed(),beam.segments(),beam.radius(),beam.thickness(),beam.outer(),beam.inner());
		}
		for (int i = index; i < beams.size(); i++)
			beams.get(i).hide();
	}

	@Override
	protected AABB getRenderBoundingBox() {
		// Pads the block's box by 256 blocks on every side, giving a cube 513 blocks wide, so
		// culling keeps long beams and effects that reach far from the block.
		return new AABB(pos).inflate(256.0);
	}

	/**
	 * Adds nothing, so breaking progress draws no crumbling overlay on these instances.
	 */
	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
	}

	@Override
	protected void _delete() {
		for (Draw draw : draws)
			draw.instance().delete();
		for (DfcCoreEffectInstance tube : tubes)
			tube.delete();
		for (DfcBeamVisual beam : beams)
			beam.delete();
		if (flare != null)
			flare.delete();
		sparks.delete();
		// Emptied after deletion so the deleted instances are no longer referenced.
		draws.clear();
		tubes.clear();
		beams.clear();
	}
}
