/*
 * Describes a Flywheel GPU instance whose 88-byte record holds an RGBA float tint, an overlay
 * pair, a packed light pair and a 4x4 pose matrix. TYPE builds the layout and installs seed, which
 * fills each new record with defaults. The setters then overwrite only their own byte ranges in
 * the instance's slab memory through slabPtr.
 */
package com.cytavo.client.render;

import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.layout.FloatRepr;
import dev.engine_room.flywheel.api.layout.IntegerRepr;
import dev.engine_room.flywheel.api.layout.LayoutBuilder;
import dev.engine_room.flywheel.lib.instance.AbstractInstance;
import dev.engine_room.flywheel.lib.instance.FlatLit;
import dev.engine_room.flywheel.lib.instance.SimpleInstanceType;
import dev.engine_room.flywheel.lib.util.ExtraMemoryOps;
import dev.engine_room.flywheel.lib.util.OverlayTexture;

import net.minecraft.resources.Identifier;

import org.joml.Matrix4fc;
import org.lwjgl.system.MemoryUtil;

public final class SourceFloatTintInstance extends AbstractInstance implements FlatLit {
	/**
	 * Offsets follow the layout order in TYPE: 16 bytes of color floats, 4 of overlay shorts, 4 of
	 * light shorts, then 64 of matrix floats, so 24 + 64 gives SIZE 88. A layout change needs
	 * these constants changed with it.
	 */
	private static final int COLOR = 0;
	private static final int OVERLAY = 16;
	private static final int LIGHT = 20;
	private static final int POSE = 24;
	private static final int SIZE = 88;

	public static final InstanceType<SourceFloatTintInstance> TYPE = SimpleInstanceType.builder(SourceFloatTintInstance::new)
			.layout(LayoutBuilder.create()
					.vector("color", FloatRepr.FLOAT, 4)
					.vector("overlay", IntegerRepr.SHORT, 2)
					.vector("light", FloatRepr.UNSIGNED_SHORT, 2)
					.matrix("pose", FloatRepr.FLOAT, 4)
					.build())
			.seed(SourceFloatTintInstance::seed)
			.vertexShader(Identifier.parse("flywheel:instance/transformed.vert"))
			.cullShader(Identifier.parse("flywheel:instance/cull/transformed.glsl"))
			.build();

	public SourceFloatTintInstance(InstanceType<? extends SourceFloatTintInstance> type, InstanceHandle handle) {
		super(type, handle);
	}

	private static void seed(long ptr) {
		// Zeroing first leaves light at 0 and every pose entry off the diagonal at 0 before the
		// defaults below are written.
		MemoryUtil.memSet(ptr, 0, SIZE);
		// White tint and identity pose (diagonal entries of a 4x4 float matrix)
		for (int i = 0; i < 4; i++) MemoryUtil.memPutFloat(ptr + COLOR + i * 4L, 1);
		ExtraMemoryOps.put2x16(ptr + OVERLAY, OverlayTexture.NO_OVERLAY);
		// A 20-byte step is one column of four floats plus one float, so i = 0..3 lands on matrix
		// floats 0, 5, 10 and 15, the diagonal.
		for (int i = 0; i < 4; i++) MemoryUtil.memPutFloat(ptr + POSE + i * 20L, 1);
	}

	public SourceFloatTintInstance setTransform(Matrix4fc transform) {
		ExtraMemoryOps.putMatrix4f(slabPtr() + POSE, transform);
		return this;
	}

	public SourceFloatTintInstance color(float red, float green, float blue, float alpha) {
		long ptr = slabPtr() + COLOR;
		MemoryUtil.memPutFloat(ptr, red);
		MemoryUtil.memPutFloat(ptr + 4, green);
		MemoryUtil.memPutFloat(ptr + 8, blue);
		MemoryUtil.memPutFloat(ptr + 12, alpha);
		return this;
	}

	@Override public SourceFloatTintInstance light(int packedLight) {
		ExtraMemoryOps.put2x16(slabPtr() + LIGHT, packedLight);
		return this;
	}

	/**
	 * Calling it triggers class initialization, which builds TYPE.
	 */
	public static void initTypes() {}
}
