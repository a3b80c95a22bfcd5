/*
 * Animates a mixing vat with two meshes. A spinner mesh is rotated by the interpolated mixer
 * angle. A fluid mesh is sized by fill level and tinted with the input fluid's color. Both start
 * from a base matrix that depends on facing and are then moved to the visual's position.
 * writeFrame runs once from the constructor and then every frame, and it rewrites an instance only
 * when that instance's inputs changed since the last write.
 */
package com.cytavo.client.render.flywheel;

import com.hbm.inventory.fluid.NTMFluidProperties;
import com.cytavo.blockentity.machine.lftr.MixingVatBlockEntity;
import com.cytavo.blocks.machine.lftr.MixingVatBlock;
import com.cytavo.client.render.MixingVatMeshes;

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
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

public final class MixingVatVisual extends AbstractBoundedBlockEntityVisual<MixingVatBlockEntity> implements ShaderLightVisual, CulledDynamicVisual {
	private final TransformedInstance spinner;
	private final TransformedInstance fluid;
	private final Matrix4f base;
	private final Matrix4f local = new Matrix4f();
	private final Matrix4f world = new Matrix4f();
	/**
	 * NaN never compares equal, so the first writeFrame always writes the spinner and the fluid,
	 * whatever lastColor holds.
	 */
	private float lastRotation = Float.NaN;
	private float lastLevel = Float.NaN;
	private int lastColor;

	public MixingVatVisual(VisualizationContext context, MixingVatBlockEntity entity, float partial) {
		super(context,entity,partial);
		var parts = MixingVatMeshes.parts();
		spinner = instancerProvider().instancer(InstanceTypes.TRANSFORMED, parts.spinnerModel()).createInstance();
		fluid = instancerProvider().instancer(InstanceTypes.TRANSFORMED, parts.fluidModel()).createInstance();
		Direction facing = entity.getBlockState().getValue(MixingVatBlock.FACING);
		base = MixingVatMeshes.base(facing);
		writeFrame(partial);
	}

	@Override public void frame(DynamicVisual.Context context) {
		writeFrame(context.partialTick());
	}

	private void writeFrame(float partial) {
		// Interpolates by partial tick; previous 10, current 20 and partial 0.5 give 15.
		float rotation = Mth.lerp(partial,blockEntity.previousRotation, blockEntity.mixerRotation);
		if (rotation != lastRotation) {
			MixingVatMeshes.spinner(local.set(base), rotation);
			// A color of -1 is 0xFFFFFFFF, opaque white.
			write(spinner, local, -1);
			lastRotation = rotation;
		}

		// Fill level is the fuller tank's fraction; input 200/1000 (0.2) and output 300/500 (0.6)
		// give 0.6.
		float level = Math.max((float)blockEntity.input.contents().amount()/blockEntity.input.capacity(),
				(float)blockEntity.output.contents().amount()/blockEntity.output.capacity());
		int color = NTMFluidProperties.get(blockEntity.inputType()).colorARGB();
		if (level != lastLevel || color != lastColor) {
			// An empty vat hides the fluid, and its transform is not rewritten until the level
			// rises above zero.
			fluid.setVisible(level > 0F);
			if (level > 0F) {
				MixingVatMeshes.fluid(local.set(base), level);
				write(fluid,local,color);
			}
			lastLevel = level;
			lastColor = color;
		}
	}

	private void write(TransformedInstance instance,Matrix4f pose,int color) {
		// Moves the local pose to the visual's position.
		instance.setTransform(world.translation(visualPos.getX(),visualPos.getY(),visualPos.getZ()).mul(pose))
				.light(0).colorArgb(color).setChanged();
	}

	@Override protected AABB getRenderBoundingBox() {
		// Grows the one-block box by two on X and Z and one block upward, giving a 5×2×5 region.
		return new AABB(pos).inflate(2D, 0D, 2D).expandTowards(0D,1D,0D);
	}
	@Override public void collectCrumblingInstances(Consumer<Instance> consumer) {
		// Only the spinner receives the block-breaking overlay.
		consumer.accept(spinner);
	}
	@Override protected void _delete() { spinner.delete(); fluid.delete(); }
}
