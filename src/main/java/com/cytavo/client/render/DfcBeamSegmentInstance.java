/*
 * Defines a Flywheel instance type for one DFC beam segment and fills its 100-byte slab directly.
 * TYPE ties the layout to a vertex shader and a cull shader, and zeroes each new slab. update
 * writes the colors, pose, end points and thickness at the offsets in the layout comment, then
 * flags the instance as changed.
 */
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

/** DFC beam segment with outer and inner colors, stored in one instance slab. */
public final class DfcBeamSegmentInstance extends AbstractInstance {
	public static final InstanceType<DfcBeamSegmentInstance> TYPE = SimpleInstanceType
			.builder(DfcBeamSegmentInstance::new)
			.layout(LayoutBuilder.create()
					// Bytes 0-8: colors, 8-72: pose matrix, 72-96: segment end points, 96-100: thickness.
					.vector("outerColor", FloatRepr.NORMALIZED_UNSIGNED_BYTE, 4)
					.vector("innerColor", FloatRepr.NORMALIZED_UNSIGNED_BYTE, 4)
					.matrix("pose", FloatRepr.FLOAT, 4)
					.vector("pointA", FloatRepr.FLOAT, 3)
					.vector("pointB", FloatRepr.FLOAT, 3)
					.scalar("thickness", FloatRepr.FLOAT)
					.build())
			.seed(pointer -> MemoryUtil.memSet(pointer, 0, 100L))
			.vertexShader(Identifier.parse("cytavo:instance/dfc_beam_segment.vert"))
			.cullShader(Identifier.parse("cytavo:instance/cull/dfc_beam_segment.glsl"))
			.build();

	public DfcBeamSegmentInstance(
			InstanceType<? extends DfcBeamSegmentInstance> type, InstanceHandle handle) {
		super(type, handle);
	}

	/**
	 * Empty; calling it initializes the class, which builds TYPE.
	 */
	public static void initType() {
	}

	/**
	 * Turns ARGB into an int whose bytes, stored little-endian, read R, G, B, A, with the input
	 * alpha replaced by 0xFF. For example, 0x80FF8000 becomes 0xFF0080FF.
	 */
	private static int rgba(int rgb) {
		return rgb >>> 16 & 0xFF | rgb & 0xFF00 | (rgb & 0xFF) << 16 | 0xFF000000;
	}

	public void update(Matrix4fc pose, double ax, double ay, double az, double bx, double by, double bz,
			float thickness, int outerArgb, int innerArgb) {
		// Marks the instance visible before writing; setChanged runs only after every field of the
		// slab is written.
		setVisible(true);
		long ptr = slabPtr();
		MemoryUtil.memPutInt(ptr, rgba(outerArgb));
		MemoryUtil.memPutInt(ptr + 4, rgba(innerArgb));
		ExtraMemoryOps.putMatrix4f(ptr + 8, pose);
		// The end points are narrowed from double to float to fit the layout's float vectors.
		MemoryUtil.memPutFloat(ptr + 72, (float)ax);
		MemoryUtil.memPutFloat(ptr + 76, (float)ay);
		MemoryUtil.memPutFloat(ptr + 80, (float)az);
		MemoryUtil.memPutFloat(ptr + 84, (float)bx);
		MemoryUtil.memPutFloat(ptr + 88, (float)by);
		MemoryUtil.memPutFloat(ptr + 92, (float)bz);
		MemoryUtil.memPutFloat(ptr + 96, thickness);
		setChanged();
	}
}
