/*
 * Keeps Flywheel transformed instances and world-text labels for one elevator frame alive across
 * frames, rewriting a slot only when its pose, the light or the hidden state calls for it. write()
 * walks the frame's draws by slot index, reusing a slot while its model matches and replacing it
 * otherwise, then trims surplus slots. syncLabels() resizes the label list to the frame's labels
 * before write() and bounds() index into it. hide() makes everything invisible and forces the next
 * write() to rewrite every slot; delete() frees all instances and empties both lists.
 */
package com.cytavo.client.render;

import com.hbm.client.render.flywheel.WorldText;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstancerProvider;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.util.OverlayTexture;

import java.util.ArrayList;
import java.util.function.Consumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/// Persistent Flywheel instances for an elevator frame. Instances are kept per draw slot and only
/// rewritten when the pose or light changed since the last written snapshot, or after being hidden.
public final class ElevatorInstances {
	private final InstancerProvider instancers;
	/**
	 * pose is the world matrix last written to the instance and is compared against on the next
	 * write; unlit is fixed when the slot is created.
	 */
	private record Draw(Model model,TransformedInstance instance,Matrix4f pose,boolean unlit) {}
	private final ArrayList<Draw> draws = new ArrayList<>();
	private final ArrayList<WorldText> labels = new ArrayList<>();
	private final Matrix4f world = new Matrix4f();
	private int lastLight = Integer.MIN_VALUE;
	/**
	 * Set by hide() and cleared at the end of write(); while set, every slot is rewritten, because
	 * only the rewrite path calls setVisible(true) again.
	 */
	private boolean hidden;
	public ElevatorInstances(InstancerProvider instancers) {
		this.instancers = instancers;
	}

	public void write(ElevatorFrame frame,Matrix4fc parent,int light) {
		int retained = 0;
		for (ElevatorFrame.Draw source : frame.draws()) {
			Model model = ElevatorMeshes.model(source.key());
			// Models are compared by identity. If the old draws were A,B and the frame now has
			// A,C, slot 0 is kept and slot 1's instance is deleted and replaced by one for C.
			if (retained < draws.size() && draws.get(retained).model() != model) {
				draws.get(retained).instance().delete();
				draws.set(retained,create(model,source.key().unlit()));
			} else if (retained == draws.size()) draws.add(create(model,source.key().unlit()));
			Draw draw = draws.get(retained++);
			// world is a shared scratch matrix, so it is copied into draw.pose() rather than
			// stored, keeping each slot's snapshot independent.
			world.set(parent).mul(source.pose());
			if (hidden || !draw.pose().equals(world) || light != lastLight) {
				draw.pose().set(world);
				draw.instance().setVisible(true);
				draw.instance().setTransform(world);
				draw.instance().colorArgb(source.color());
				// Unlit parts use full-bright packed light
				draw.instance().light(draw.unlit() ? LightTexture.FULL_BRIGHT : light);
				draw.instance().overlay(OverlayTexture.NO_OVERLAY);
				draw.instance().setChanged();
			}
		}
		while (draws.size() > retained) draws.removeLast().instance().delete();
		// Must run before the label loop so that labels.get(retained) exists for every frame
		// label.
		syncLabels(frame);
		retained = 0;
		for (ElevatorFrame.Label source : frame.labels()) {
			WorldText label = labels.get(retained++);
			label.setVisible(true);
			// Labels get a fresh matrix each call because the lambda captures it, and they are
			// rewritten on every write with no change check.
			Matrix4f posed = new Matrix4f(parent).mul(source.pose());
			label.write((width,matrix) -> ElevatorPoses.labelWidth(matrix.set(posed),width));
		}
		// The new light is recorded only after the loop, so every slot in this call is compared
		// against the previous light.
		hidden = false;
		lastLight = light;
	}

	private void syncLabels(ElevatorFrame frame) {
		int retained = 0;
		for (ElevatorFrame.Label source : frame.labels()) {
			if (retained == labels.size()) labels.add(new WorldText(instancers,WorldText.Style.NORMAL,false));
			labels.get(retained++).set(source.text(),0,3,-1);
		}
		while (labels.size() > retained) labels.removeLast().delete();
	}

	/**
	 * The frame's own box is only shifted by the parent's translation (m30, m31, m32), while each
	 * label is bounded with its full posed matrix captured from the write callback; a label whose
	 * bounds are null is left out.
	 */
	public AABB bounds(ElevatorFrame frame,Matrix4fc parent) {
		syncLabels(frame);
		AABB box = frame.bounds().move(parent.m30(),parent.m31(),parent.m32());
		int retained = 0;
		for (ElevatorFrame.Label source : frame.labels()) {
			WorldText label = labels.get(retained++);
			Matrix4f posed = new Matrix4f(parent).mul(source.pose());
			Matrix4f solved = new Matrix4f();
			label.write((width,matrix) -> {
				ElevatorPoses.labelWidth(matrix.set(posed),width);
				solved.set(matrix);
			});
			AABB labelBounds = label.bounds(solved);
			if (labelBounds != null) box = box.minmax(labelBounds);
		}
		return box;
	}

	private Draw create(Model model,boolean unlit) {
		// The snapshot starts as the zero matrix, so the first write differs for any non-zero
		// world pose and always fills the instance.
		return new Draw(model,instancers.instancer(InstanceTypes.TRANSFORMED,model).createInstance(),new Matrix4f().zero(),unlit);
	}

	public void collect(Consumer<Instance> output) {
		// Unlit slots are left out, so only the light-dependent instances reach the consumer.
		for (Draw draw : draws) if (!draw.unlit()) output.accept(draw.instance());
	}

	public void hide() {
		hidden = true;
		for (Draw draw : draws) draw.instance().setVisible(false);
		for (WorldText label : labels) label.setVisible(false);
	}

	public void delete() {
		for (Draw draw : draws) draw.instance().delete();
		for (WorldText label : labels) label.delete();
		draws.clear();
		labels.clear();
	}
}
