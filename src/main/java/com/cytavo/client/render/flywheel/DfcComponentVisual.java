/*
 * Renders a machine block entity from a DfcComponentSnapshot taken on each frame: transformed part
 * instances, DfcBeamVisual beams and an optional flare particle instance. The part model set is
 * chosen once from the machine's kind. Part draws and beams both reuse slots by index. A part slot
 * is rebuilt when its model changes, a beam slot when its layer count changes, and spare slots are
 * hidden. LENS and GLASS draws are skipped here, and the flare is created the first time a
 * snapshot has one, then shown or hidden after that.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.blockentity.MachineBlockEntity;
import com.hbm.client.particle.InstanceParticle;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.client.render.DfcBeamVisual;
import com.cytavo.client.render.DfcComponentMeshes;
import com.cytavo.client.render.DfcComponentSnapshot;
import com.cytavo.client.render.DfcModelParts;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public class DfcComponentVisual extends AbstractBoundedBlockEntityVisual<MachineBlockEntity> implements CulledDynamicVisual {
	public DfcComponentVisual(VisualizationContext context, MachineBlockEntity machine, float partialTick) {
		super(context, machine, partialTick);
		// Kept because DfcBeamVisual instances are built later, inside updateParts, and need the
		// context.
		this.context = context;
		this.parts = DfcComponentMeshes.PARTS.get(DfcModelParts.kind(machine));
		this.updateParts(partialTick);
	}

	private final VisualizationContext context;
	private final DfcComponentMeshes.Parts parts;
	private record DrawInstance(Model model, TransformedInstance instance, boolean lit) {}
	private final List<DrawInstance> draws = new ArrayList<>();
	private final List<DfcBeamVisual> beams = new ArrayList<>();
	/**
	 * Runs parallel to beams and records the layer count each beam visual was built with, so a
	 * change can be detected.
	 */
	private final List<Integer> beamLayers = new ArrayList<>();
	private final Matrix4f world = new Matrix4f();
	/**
	 * Stays null until the first snapshot that carries a flare.
	 */
	private InstanceParticle flare;

	@Override
	public void frame(DynamicVisual.Context context) {
		this.updateParts(context.partialTick());
	}

	protected void updateParts(float partialTick) {
		DfcComponentSnapshot snapshot = DfcComponentSnapshot.extract(this.blockEntity, partialTick);
		int index = 0;
		for (DfcComponentSnapshot.Draw draw : snapshot.draws) {
			// A skipped draw does not advance index, so it takes no instance slot.
			if (draw.material() == DfcComponentSnapshot.Material.LENS || draw.material() == DfcComponentSnapshot.Material.GLASS) continue;
			Model model = this.parts.model(draw.part());
			DrawInstance instance;
			if (index == this.draws.size()) {
				// lit is true only for the "Fan" part. Those instances get light 0, all others get
				// full brightness, and only lit instances take the block-breaking overlay.
				instance = new DrawInstance(model, (TransformedInstance)this.instancerProvider().instancer(InstanceTypes.TRANSFORMED, model).createInstance(), draw.part().equals("Fan"));
				this.draws.add(instance);
			} else if ((instance = this.draws.get(index)).model() != model) {
				instance.instance().delete();
				instance = new DrawInstance(model, (TransformedInstance)this.instancerProvider().instancer(InstanceTypes.TRANSFORMED, model).createInstance(), draw.part().equals("Fan"));
				this.draws.set(index, instance);
			}
			// The shared world matrix is reset by translation() before each part pose is applied.
			this.world.translation(this.visualPos.getX(), this.visualPos.getY(), this.visualPos.getZ()).mul(draw.pose());
			instance.instance().setVisible(true);
			instance.instance().setTransform(this.world).colorArgb(draw.color()).light(instance.lit() ? 0 : LightTexture.FULL_BRIGHT).setChanged();
			++index;
		}
		for (int i = index; i < this.draws.size(); ++i) this.draws.get(i).instance().setVisible(false);
		index = 0;
		for (DfcComponentSnapshot.Beam beam : snapshot.beams) {
			if (index == this.beams.size()) {
				this.beams.add(new DfcBeamVisual(this.context, beam.layers()));
				this.beamLayers.add(beam.layers());
			} else if (this.beamLayers.get(index) != beam.layers()) {
				this.beams.get(index).delete();
				this.beams.set(index, new DfcBeamVisual(this.context, beam.layers()));
				this.beamLayers.set(index, beam.layers());
			}
			this.world.translation(this.visualPos.getX(), this.visualPos.getY(), this.visualPos.getZ()).mul(beam.pose());
			// The post-increment moves on to the next beam slot only after this beam is updated.
			this.beams.get(index++).update(this.world, beam.direction(), beam.wave(), beam.seed(), beam.segments(), beam.radius(), beam.thickness(), beam.outer(), beam.inner());
		}
		for (int i = index; i < this.beams.size(); ++i) this.beams.get(i).hide();
		if (snapshot.flare != null) {
			if (this.flare == null) {
				this.flare = (InstanceParticle)this.instancerProvider().instancer(InstanceParticle.TYPE, DfcComponentMeshes.flare()).createInstance();
				this.flare.uvRegion(1.0f, 0.0f, -1.0f, 1.0f);
			}
			float x = (float)this.visualPos.getX() + (float)snapshot.flare.x;
			float y = (float)this.visualPos.getY() + (float)snapshot.flare.y;
			float z = (float)this.visualPos.getZ() + (float)snapshot.flare.z;
			this.flare.setVisible(true);
			this.flare.position(x, y, z);
			this.flare.previousPosition(x, y, z);
			this.flare.size(8.0f);
			this.flare.animation(0.0f, 0.0f, 0.0f, 1.0f);
			// -1 as ARGB is 0xFFFFFFFF, which is opaque white.
			this.flare.colorArgb(-1).light(LightTexture.FULL_BRIGHT).setChanged();
		} else if (this.flare != null) this.flare.setVisible(false);
	}

	@Override
	protected AABB getRenderBoundingBox() {
		// The 1×1×1 block box is widened by 5 on each side for culling.
		return new AABB(this.pos).inflate(5.0);
	}

	protected AABB visibleBounds() {
		// Scales with the configured component range: a range of 20 inflates the block box by 25
		// on each side.
		return new AABB(this.pos).inflate(DfcRuntimeData.COMPONENT_RANGE.get() + 5);
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
		// Only Fan parts, the ones given light 0, are handed to the block-breaking overlay.
		for (DrawInstance draw : this.draws) if (draw.lit()) consumer.accept(draw.instance());
	}

	@Override
	protected void _delete() {
		for (DrawInstance draw : this.draws) draw.instance().delete();
		for (DfcBeamVisual beam : this.beams) beam.delete();
		if (this.flare != null) this.flare.delete();
		// Once every instance and beam is deleted, the lists are cleared so they no longer hold
		// deleted objects.
		this.draws.clear();
		this.beams.clear();
	}
}
