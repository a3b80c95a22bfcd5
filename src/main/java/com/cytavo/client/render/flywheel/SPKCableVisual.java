/*
 * Draws the energy beams leaving a cable block through a pool of SPKBeamVisual objects. Each frame
 * it reads the block entity's current Frame, gives every Beam in it one pooled visual (growing the
 * pool when needed) and hides the surplus rather than deleting it. beforeFrame() refreshes the
 * visible bounds only when a different Frame object appears, and those bounds come from the Frame
 * itself.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.util.GameTime;
import com.cytavo.blockentity.network.SPKCableBlockEntity;
import com.cytavo.client.render.SPKBeamVisual;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractDynamicExtentBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class SPKCableVisual extends AbstractDynamicExtentBlockEntityVisual<SPKCableBlockEntity> implements CulledDynamicVisual {

	/**
	 * Kept because frame()'s parameter shadows the name, and new beam visuals need this context.
	 */
	private final VisualizationContext context;
	private final List<SPKBeamVisual> beams = new ArrayList<>();
	private final Matrix4f base = new Matrix4f();
	/**
	 * Last Frame seen, compared by reference in beforeFrame.
	 */
	private SPKCableBlockEntity.Frame previous;

	public SPKCableVisual(VisualizationContext context, SPKCableBlockEntity blockEntity, float partialTick) {
		super(context, blockEntity, partialTick);
		this.context = context;
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		SPKCableBlockEntity.Frame frame = blockEntity.frame();
		int used = 0;
		for (SPKCableBlockEntity.Beam beam : frame.beams()) {
			// The pool only grows when a frame has more beams than ever before; it never shrinks
			// here.
			if (used == beams.size()) beams.add(new SPKBeamVisual(this.context));
			Direction direction = beam.direction();
			double distance = Math.sqrt(blockEntity.getBlockPos().distSqr(beam.target()));
			// the beam starts 3/16 out from the centre; non-terminal beams are trimmed by 3/16 at the far end too
			double length = distance - 3.0 / 16.0 * (beam.terminal() ? 1 : 2);
			// Start point: block centre plus 3/16 along the beam's direction.
			base.translation(
					visualPos.getX() + 0.5F + direction.getStepX() * 3 / 16F,
					visualPos.getY() + 0.5F + direction.getStepY() * 3 / 16F,
					visualPos.getZ() + 0.5F + direction.getStepZ() * 3 / 16F
			);
			// The fourth argument is the distance times five, truncated: 4 blocks gives 20. Game
			// ticks are wrapped into 0 to 999.
			beams.get(used++).update(base, direction, length, (int) (distance * 5), (int) (GameTime.ticks() % 1000));
		}
		// Visuals past the last used one stay allocated but hidden, ready for reuse.
		for (int i = used; i < beams.size(); i++) beams.get(i).hide();
	}

	@Override
	public void beforeFrame() {
		SPKCableBlockEntity.Frame frame = blockEntity.frame();
		if (frame != previous) {
			previous = frame;
			refreshVisibleBounds();
		}
	}

	@Override
	protected AABB getRenderBoundingBox() {
		return blockEntity.frame().bounds();
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {}

	@Override
	protected void _delete() {
		for (SPKBeamVisual beam : beams) beam.delete();
		// Cleared so the pool holds no deleted visuals.
		beams.clear();
	}
}
