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
 * Flywheel instance for the core's flare and tube effects.
 *
 * <p><b>Instance layout</b> (84 bytes): the color at offset 0, the pose matrix at offset 4, then four floats s0..s3 at
 * offsets 68..80.
 */
public final class DfcCoreEffectInstance extends AbstractInstance {
	/**
	 * Both types share one layout and differ only in the shader programs, loaded as
	 * cytavo:instance/<name>.vert and cytavo:instance/cull/<name>.glsl.
	 */
	public static final InstanceType<DfcCoreEffectInstance> FLARE = type("dfc_flare");
	public static final InstanceType<DfcCoreEffectInstance> TUBE = type("dfc_tube");

	private static InstanceType<DfcCoreEffectInstance> type(String program) {
		// The layout is 4 normalized bytes plus 16 floats plus 4 floats, which is 4 + 64 + 16 = 84
		// bytes. The seed size and the offsets in updatePose must match that total.
		return SimpleInstanceType.builder(DfcCoreEffectInstance::new)
				.layout(LayoutBuilder.create()
						.vector("color", FloatRepr.NORMALIZED_UNSIGNED_BYTE, 4)
						.matrix("pose", FloatRepr.FLOAT, 4)
						.vector("parameters", FloatRepr.FLOAT, 4)
						.build())
				.seed(slab -> MemoryUtil.memSet(slab, 0, 84L))
				.vertexShader(Identifier.parse("cytavo:instance/" + program + ".vert"))
				.cullShader(Identifier.parse("cytavo:instance/cull/" + program + ".glsl"))
				.build();
	}

	DfcCoreEffectInstance(InstanceType<? extends DfcCoreEffectInstance> type, InstanceHandle handle) {
		super(type, handle);
	}

	/** Writes the color (ARGB, stored with red and blue swapped), the pose and the four parameters into the slab. */
	public void updatePose(Matrix4fc pose, int modulate, float s0, float s1, float s2, float s3) {
		setVisible(true);
		long slab = slabPtr();
		// This swaps bytes 0 and 2, for example 0x80FF2010 becomes 0x801020FF. On a little-endian
		// host the bytes then land as R, G, B, A.
		MemoryUtil.memPutInt(slab, modulate >>> 16 & 0xff | modulate & 0xff00 | (modulate & 0xff) << 16 | modulate & ~0xffffff);
		ExtraMemoryOps.putMatrix4f(slab + 4, pose);
		MemoryUtil.memPutFloat(slab + 68, s0);
		MemoryUtil.memPutFloat(slab + 72, s1);
		MemoryUtil.memPutFloat(slab + 76, s2);
		MemoryUtil.memPutFloat(slab + 80, s3);
		// The slab is marked changed after every write so the new values are picked up.
		setChanged();
	}

	/**
	 * Calling this static method initializes the class, which creates FLARE and TUBE.
	 */
	public static void initTypes() {}
}
