/*
 * Draws a directional machine as GPU instances: three door pieces posed by an opening ratio, two
 * tinted pieces that are always shown, and four tinted pieces plus four plain ones that appear per
 * bit of the block entity's charge mask. The constructor builds the facing pose once and writes
 * the first frame. Each frame recomputes the ratio and the mask and rewrites only the instance
 * groups whose input changed since the last write. The scratch world matrix is shared by both
 * update branches and is reset by translation before each use.
 */
package com.cytavo.client.render.flywheel;

import com.cytavo.blockentity.machine.SolBlasterBlockEntity;
import com.cytavo.blocks.machine.SolBlasterBlock;
import com.cytavo.client.render.SolBlasterMeshes;
import com.cytavo.client.render.SolBlasterMotion;
import com.cytavo.client.render.SourceFloatTintInstance;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visual.ShaderLightVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBoundedBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.CulledDynamicVisual;

import java.util.function.Consumer;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class SolBlasterVisual extends AbstractBoundedBlockEntityVisual<SolBlasterBlockEntity> implements ShaderLightVisual,CulledDynamicVisual {
	/**
	 * Slots 0 and 1 hold door pieces and slot 2 the handle; slots 3 to 6 are charge pieces tied to
	 * mask bits 0 to 3.
	 */
	final private TransformedInstance[] moving = new TransformedInstance[7];
	/**
	 * Slots 0 and 1 are always shown; slots 2 to 5 follow mask bits 0 to 3.
	 */
	final private SourceFloatTintInstance[] material = new SourceFloatTintInstance[6];
	final private Matrix4f base;
	final private Matrix4f world = new Matrix4f();
	/**
	 * NaN compares unequal to every float, so the first writeFrame always writes the door pose.
	 */
	private float lastRatio = Float.NaN;
	/**
	 * -1 forces the first mask write unless chargeMask itself returns -1.
	 */
	private int lastCharges = -1;

	public SolBlasterVisual(VisualizationContext context,SolBlasterBlockEntity blockEntity,float partialTick) {
		super(context,blockEntity,partialTick);
		SolBlasterMeshes.Parts parts = SolBlasterMeshes.parts();
		base = SolBlasterMotion.body(new Matrix4f(),(Direction)blockEntity.getBlockState().getValue(SolBlasterBlock.FACING));
		// The three loops rely on this model order in parts: 0 to 2 are door pieces, 3 to 8 are
		// tinted pieces and 9 to 12 are charge pieces.
		for (int index = 0;index < 3;index++) moving[index] = instancerProvider().instancer(InstanceTypes.TRANSFORMED,parts.models()[index]).createInstance();
		for (int index = 0;index < 6;index++)
			material[index] = instancerProvider().instancer(SourceFloatTintInstance.TYPE,parts.models()[index + 3]).createInstance();
		for (int index = 0;index < 4;index++)
			moving[index + 3] = instancerProvider().instancer(InstanceTypes.TRANSFORMED,parts.models()[index + 9]).createInstance();
		writeFrame(partialTick);
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		writeFrame(context.partialTick());
	}
	private void writeFrame(float partialTick) {
		long frames = blockEntity.doorFrames();
		// The packed long carries two ints: its low half and its high half (taken with an unsigned
		// shift) are passed separately along with partialTick.
		float ratio = SolBlasterMotion.ratio((int)frames,(int)(frames >>> 32),partialTick);
		int charges = blockEntity.chargeMask();

		if (ratio != lastRatio) {
			Matrix4f door = SolBlasterMotion.door(new Matrix4f(base),ratio);
			// The handle pose starts from a copy of the door pose, so it moves with the door.
			Matrix4f handle = SolBlasterMotion.handle(new Matrix4f(door),ratio);
			for(int index = 0;index < 3;index++) {
				// translation resets world on each pass, so the mul never stacks on the previous
				// piece's transform.
				moving[index].setTransform(world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(index == 2 ? handle : door)).light(0).setChanged();
			}
			lastRatio = ratio;
		}
		if (charges != lastCharges) {
			world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(base);
			for (int i = 0; i < 6; i++) {
				// Subtraction binds tighter than the shift and the shift tighter than &, so this
				// tests bit i - 2: with charges 0b0101, slots 2 and 4 show and slots 3 and 5 hide.
				boolean visible = i < 2 || (charges & 1 << i - 2) != 0;
				material[i].setVisible(visible);
				// Hidden instances keep their old transform and are not written.
				if (visible) {
					material[i].setTransform(world).color(SolBlasterMotion.RED,SolBlasterMotion.GREEN,SolBlasterMotion.BLUE,1).light(0).setChanged();
				}
			}

			for (int i = 0; i < 4; i++) {
				boolean visible = (charges & (1 << i)) != 0;
				moving[i + 3].setVisible(visible);
				if (visible) {
					moving[i + 3].setTransform(world).light(0).setChanged();
				}
			}

			lastCharges = charges;
		}
	}
	@Override
	protected AABB getRenderBoundingBox() {
		// The block's unit box grows 3 blocks on each horizontal side and 5 blocks upward, giving
		// a 7 by 6 by 7 region.
		return new AABB(pos).inflate(3.0,0.0,3.0).expandTowards(0.0,5.0,0.0);
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> output) {
		// Every instance is offered, including hidden ones.
		for (TransformedInstance part : moving) output.accept(part);
		for (SourceFloatTintInstance part : material) output.accept(part);
	}
	@Override
	protected void _delete() {
		for (TransformedInstance part : moving) part.delete();
		for (SourceFloatTintInstance part : material) part.delete();
	}
}
