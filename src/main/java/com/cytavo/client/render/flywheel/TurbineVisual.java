/*
 * Animates one component of a turbine assembly: a shaft for every part, two blade instances for
 * blade parts, and two or four shaded flywheel instances for flywheel parts. The constructor picks
 * instance counts and wheel mesh variants from the part's role and size, then writes the first
 * pose. Every frame recomputes one rotor pose from the block entity's rotation angle and derives
 * each instance's transform from a copy of it. All transforms are rewritten every frame, with no
 * change check.
 */
package com.cytavo.client.render.flywheel;

import com.cytavo.blockentity.machine.turbine.TurbineComponentBlockEntity;
import com.cytavo.blockentity.machine.turbine.TurbineComponentFrame;
import com.cytavo.blockentity.machine.turbine.TurbinePart;
import com.cytavo.client.render.SourceFloatTintInstance;
import com.cytavo.client.render.TurbineMeshes;
import com.cytavo.client.render.TurbineMotion;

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

public final class TurbineVisual<T extends TurbineComponentBlockEntity> extends AbstractBoundedBlockEntityVisual<T> implements ShaderLightVisual,CulledDynamicVisual {
	final private TurbinePart part;
	final private Direction facing;
	final private TransformedInstance shaft;
	final private TransformedInstance[] blades;
	final private SourceFloatTintInstance[] wheels;
	final private Matrix4f world = new Matrix4f();

	public TurbineVisual(VisualizationContext context,T blockEntity,float partialTick) {
		super(context,blockEntity,partialTick);
		part = blockEntity.part();
		// The rotor is oriented against the block entity's direction.
		facing = blockEntity.direction().getOpposite();
		TurbineMeshes.Parts parts = TurbineMeshes.parts();
		shaft = instancerProvider().instancer(InstanceTypes.TRANSFORMED,parts.shaft()).createInstance();
		// Parts that are not blades get an empty array, so the blade loops do nothing for them.
		blades = new TransformedInstance[part.role() == TurbinePart.Role.BLADES ? 2 : 0];
		for (int index = 0;index < blades.length;index++) blades[index] = instancerProvider().instancer(InstanceTypes.TRANSFORMED,parts.blades()).createInstance();
		// Flywheel parts up to size 3 get four wheels, larger ones get two, and other roles get
		// none: size 2 gives 4 and size 5 gives 2.
		wheels = new SourceFloatTintInstance[part.role() == TurbinePart.Role.FLYWHEEL ? part.size() <= 3 ? 4 : 2 : 0];
		for (int index = 0;index < wheels.length;index++) {
			// Even slots use the variant from wheelIndex and odd slots use the next one, so each
			// pair mixes both meshes.
			int variant = TurbineMeshes.wheelIndex(part.size()) + index % 2;
			wheels[index] = instancerProvider().instancer(SourceFloatTintInstance.TYPE,parts.wheels()[variant]).createInstance();
		}
		updatePose(partialTick);
	}

	@Override
	public void frame(DynamicVisual.Context context) {
		updatePose(context.partialTick());
	}
	private void updatePose(float partialTick) {
		TurbineComponentFrame rotation = blockEntity.frame();
		// The pose is built once here and copied before each part transform, so the shaft, blade
		// and wheel helpers never change it.
		Matrix4f pose = TurbineMotion.rotor(new Matrix4f(),part,facing,rotation.angle(partialTick));
		// translation resets world before each mul, so the reused matrix carries nothing between
		// instances.
		shaft.setTransform(world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(TurbineMotion.shaft(new Matrix4f(pose),part))).light(0).setChanged();
		// The blade index and the frame's bladeDiameter both feed the blade transform.
		for (int index = 0;index < blades.length;index++)
			blades[index].setTransform(
					world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(
							TurbineMotion.blade(new Matrix4f(pose),facing,rotation.bladeDiameter(),index)
					)
			).light(0).setChanged();
		for (int index = 0;index < wheels.length;index++) {
			// Even slots are shaded lighter than odd ones, matching the two mesh variants chosen
			// in the constructor.
			float shade = index % 2 == 0 ? 0.539F : 0.195F;
			// index / 2 maps slots to wheel positions: with four wheels, slots 0 and 1 share
			// position 0 and slots 2 and 3 share position 1; with two wheels, both use position 0.
			wheels[index].setTransform(
					world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(
							TurbineMotion.flywheel(new Matrix4f(pose),part.size(),index / 2)
					)
			).color(shade,shade,shade,1.0F).light(0).setChanged();
		}
	}
	@Override
	protected AABB getRenderBoundingBox() {
		// A fixed box runs from 5 blocks out on each horizontal side and from 1 below to 10 above
		// the block, whatever the part.
		return new AABB(
				pos.getX() - 5,pos.getY() - 1,pos.getZ() - 5,
				pos.getX() + 5,pos.getY() + 10,pos.getZ() + 5
		);
	}
	@Override
	public void collectCrumblingInstances(Consumer<Instance> output) {
		output.accept(shaft);
		for (TransformedInstance blade : blades) output.accept(blade);
		for (SourceFloatTintInstance wheel : wheels) output.accept(wheel);
	}
	@Override
	protected void _delete() {
		shaft.delete();
		for (TransformedInstance blade : blades) blade.delete();
		for (SourceFloatTintInstance wheel : wheels) wheel.delete();
	}
}
