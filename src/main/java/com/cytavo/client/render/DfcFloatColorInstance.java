package com.cytavo.client.render;

import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.layout.FloatRepr;
import dev.engine_room.flywheel.api.layout.LayoutBuilder;
import dev.engine_room.flywheel.lib.instance.AbstractInstance;
import dev.engine_room.flywheel.lib.instance.SimpleInstanceType;
import dev.engine_room.flywheel.lib.util.ExtraMemoryOps;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4fc;
import org.lwjgl.system.MemoryUtil;

/**
 * An instance with a float RGBA colour and a pose matrix: sixteen bytes of colour followed by the
 * 64-byte matrix, 80 bytes in all.
 */
public final class DfcFloatColorInstance extends AbstractInstance {

	/**
	 * The layout order, colour then pose, fixes the byte offsets that updatePose writes. The seed
	 * zeroes all 80 bytes.
	 */
	public static final InstanceType<DfcFloatColorInstance> TYPE =
		SimpleInstanceType.builder(DfcFloatColorInstance::new)
			.layout(LayoutBuilder.create()
				.vector("color", FloatRepr.FLOAT, 4)
				.matrix("pose", FloatRepr.FLOAT, 4)
				.build())
			.seed(p -> MemoryUtil.memSet(p, 0, 80))
			.vertexShader(Identifier.parse("cytavo:instance/dfc_float_color.vert"))
			.cullShader(Identifier.parse("cytavo:instance/cull/dfc_flare.glsl"))
			.build();

	DfcFloatColorInstance(InstanceType<? extends DfcFloatColorInstance> type, InstanceHandle handle) {
		super(type, handle);
	}

	/** Shows the instance and writes its colour and pose. */
	public void updatePose(Matrix4fc mat, float r, float g, float b, float a) {
		setVisible(true);
		// Colour floats go at offsets 0, 4, 8 and 12, and the matrix at 16.
		long p = slabPtr();
		MemoryUtil.memPutFloat(p, r);
		MemoryUtil.memPutFloat(p + 4, g);
		MemoryUtil.memPutFloat(p + 8, b);
		MemoryUtil.memPutFloat(p + 12, a);
		ExtraMemoryOps.putMatrix4f(p + 16, mat);
		setChanged();
	}

	/**
	 * Intentionally empty. Calling it forces class initialisation, which builds TYPE.
	 */
	public static void initTypes() {
	}
}
