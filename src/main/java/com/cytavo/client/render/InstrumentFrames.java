/*
 * Produces the render frame for a control panel's instruments and caches it on the block entity,
 * redrawing only the controls that changed. current() reuses or rebuilds a Scene keyed on the
 * panel, block state and a global generation that clear() bumps. Scene.update() keeps one Slot per
 * control, matched by index, and redraws a slot when its control's revision moves, or on every new
 * tick for RBMKDisplay slots. It keeps draw orders contiguous across slots by rebasing unchanged
 * slots, then merges all slots into one Frame whose bounds also cover the fixed geometry.
 */
package com.cytavo.client.render;

import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.PanelGeometry;
import com.cytavo.control.controls.RBMKDisplay;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4d;

/**
 * Caches the instrument geometry of a control panel, redrawing only the controls
 * whose revision changed (and remote displays once per tick).
 */
public final class InstrumentFrames {
	/**
	 * Global cache epoch; each Scene copies it when built, so one clear() call invalidates every
	 * cached scene at its next current() call.
	 */
	private static int generation;

	private InstrumentFrames() { }

	/**
	 * Rebuilds the cached Scene when the panel or state object differs by identity or the epoch
	 * moved, then lets it decide from the client revision and tick whether any drawing is needed.
	 */
	public static InstrumentCanvas.Frame current(ControlPanelBlockEntity entity) {
		ControlPanel panel = entity.panel();
		BlockState state = entity.getBlockState();
		Scene scene = (Scene) entity.instrumentScene;
		if(scene == null || scene.panel != panel || scene.state != state || scene.generation != generation)
			entity.instrumentScene = scene = new Scene(panel, state);
		return scene.update(panel,entity.clientRevision(),GameTime.ticks());
	}

	public static void clear() {
		generation++;
	}

	/**
	 * Draws every control into one accumulator in list order; the fixed flag is passed through to
	 * each canvas.
	 */
	public static InstrumentCanvas.Frame capture(ControlPanel panel,BlockState state,boolean fixed) {
		InstrumentCanvas.Accumulator output = new InstrumentCanvas.Accumulator();
		var transform = PanelGeometry.instruments(panel,state);
		for (Control control : panel.controls)
			InstrumentDraws.draw(control,new InstrumentCanvas(position(transform,control),fixed,false,output));
		return output.finish();
	}

	/**
	 * Centres a control in its footprint, e.g. size {3,2} shifts by (1, 0, 0.5) in panel units, so
	 * a 1x1 control is not moved.
	 */
	private static Matrix4d position(Matrix4d transform,Control control) {
		float[] size = control.getSize();
		return new Matrix4d(transform).translate((size[0]-1)/2.0,0,(size[1]-1)/2.0);
	}

	/**
	 * Per-control cache: revision starts at Long.MIN_VALUE so the first update always draws, and
	 * firstOrder records the draw order this slot's frame begins at.
	 */
	private static final class Slot {
		final boolean remote;
		long revision = Long.MIN_VALUE;
		int firstOrder;
		InstrumentCanvas.Frame frame;

		Slot(Control control) {
			remote = control instanceof RBMKDisplay;
		}
	}

	private static final class Scene {
		final ControlPanel panel;
		final int generation = InstrumentFrames.generation;
		final BlockState state;
		final Matrix4d transform;
		final AABB fixedBounds;
		final Slot[] slots;
		final boolean remote;
		long clientRevision = Long.MIN_VALUE;
		long tick = Long.MIN_VALUE;
		InstrumentCanvas.Frame frame;

		Scene(ControlPanel panel,BlockState state) {
			this.panel = panel;
			this.state = state;
			transform = PanelGeometry.instruments(panel,state);
			// Only the bounds of a fixed capture are kept; combine() always unions them in.
			fixedBounds = InstrumentFrames.capture(panel,state,true).bounds();
			slots = new Slot[panel.controls.size()];
			boolean hasRemote = false;
			for (int i = 0; i < slots.length; i++) {
				slots[i] = new Slot(panel.controls.get(i));
				hasRemote |= slots[i].remote;
			}
			remote = hasRemote;
		}

		InstrumentCanvas.Frame update(ControlPanel panel,long clientRevision,long tick) {
			// Nothing to redo when the client revision is unchanged, unless a remote slot exists
			// and the tick advanced.
			if(frame != null && clientRevision == this.clientRevision && (!remote || tick == this.tick))return frame;
			int order = 0;
			boolean changed = frame == null;
			for (int i = 0; i < slots.length; i++) {
				Slot slot = slots[i];
				Control control = panel.controls.get(i);
				long revision = control.instrumentRevision();
				// this.tick still holds the previous update's tick here, so remote slots redraw
				// once per new tick even when their revision did not move.
				if(slot.frame == null || slot.revision != revision || (slot.remote && this.tick != tick)) {
					InstrumentCanvas.Accumulator output = new InstrumentCanvas.Accumulator();
					InstrumentCanvas canvas = new InstrumentCanvas(position(transform,control),false,true,output);
					canvas.startOrder(order);
					InstrumentDraws.draw(control,canvas);
					slot.frame = output.finish();
					slot.revision = revision;
					slot.firstOrder = order;
					changed = true;
				} else if(slot.firstOrder != order) {
					slot.frame = rebase(slot.frame,order - slot.firstOrder);
					slot.firstOrder = order;
					changed = true;
				}
				// Each mesh and text takes one order number, so the next slot starts right after
				// this one.
				order += slot.frame.meshes().size() + slot.frame.texts().size();
			}
			// If only the client revision moved and no slot changed, the previous combined frame
			// is reused.
			if(changed)this.frame = combine(slots,fixedBounds);
			this.clientRevision = clientRevision;
			this.tick = tick;
			return frame;
		}
	}

	private static InstrumentCanvas.Frame rebase(InstrumentCanvas.Frame frame,int offset) {
		ArrayList<InstrumentCanvas.Mesh> meshes = new ArrayList<>(frame.meshes().size());
		for (InstrumentCanvas.Mesh mesh : frame.meshes())
			meshes.add(new InstrumentCanvas.Mesh(mesh.vertices(),mesh.pose(),mesh.surface(),mesh.color(),mesh.fixed(),mesh.source(),mesh.order()+offset));
		ArrayList<InstrumentCanvas.Text> texts = new ArrayList<>(frame.texts().size());
		for (InstrumentCanvas.Text text : frame.texts())
			texts.add(new InstrumentCanvas.Text(text.text(),text.pose(),text.x(),text.y(),text.color(),text.additive(),text.fullBright(),text.order()+offset));
		return new InstrumentCanvas.Frame(List.copyOf(meshes),List.copyOf(texts),frame.bounds());
	}

	/**
	 * Concatenates slots in control order and grows the fixed bounds by each slot's bounds.
	 */
	private static InstrumentCanvas.Frame combine(Slot[] slots,AABB fixedBounds) {
		ArrayList<InstrumentCanvas.Mesh> meshes = new ArrayList<>();
		ArrayList<InstrumentCanvas.Text> texts = new ArrayList<>();
		double minX = fixedBounds.minX, minY = fixedBounds.minY, minZ = fixedBounds.minZ;
		double maxX = fixedBounds.maxX, maxY = fixedBounds.maxY, maxZ = fixedBounds.maxZ;
		for (Slot slot : slots) {
			meshes.addAll(slot.frame.meshes());
			texts.addAll(slot.frame.texts());
			AABB bounds = slot.frame.bounds();
			minX = Math.min(minX,bounds.minX);
			minY = Math.min(minY,bounds.minY);
			minZ = Math.min(minZ,bounds.minZ);
			maxX = Math.max(maxX,bounds.maxX);
			maxY = Math.max(maxY,bounds.maxY);
			maxZ = Math.max(maxZ,bounds.maxZ);
		}
		return new InstrumentCanvas.Frame(List.copyOf(meshes),List.copyOf(texts),new AABB(minX,minY,minZ,maxX,maxY,maxZ));
	}

}
