/*
 * Defines a Flywheel instance type for posed triangles. Besides color, overlay, light and the pose
 * and normal matrices, each instance carries a UV origin and two UV axes. Each instance takes 136
 * bytes, and uv writes its six floats straight into the slab after the matrices.
 */
package com.cytavo.client.render;

import dev.engine_room.flywheel.api.instance.InstanceHandle;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.layout.FloatRepr;
import dev.engine_room.flywheel.api.layout.IntegerRepr;
import dev.engine_room.flywheel.api.layout.LayoutBuilder;
import dev.engine_room.flywheel.lib.instance.PosedInstance;
import dev.engine_room.flywheel.lib.instance.SimpleInstanceType;
import dev.engine_room.flywheel.lib.util.ResourceUtil;

import org.lwjgl.system.MemoryUtil;

public final class InstrumentTriangleInstance extends PosedInstance {
	public static final InstanceType<InstrumentTriangleInstance> TYPE = SimpleInstanceType.builder(InstrumentTriangleInstance::new)
			.layout(LayoutBuilder.create().vector("color",FloatRepr.NORMALIZED_UNSIGNED_BYTE,4)
					.vector("overlay",IntegerRepr.SHORT,2).vector("light",FloatRepr.UNSIGNED_SHORT,2)
					.matrix("pose",FloatRepr.FLOAT,4).matrix("normal",FloatRepr.FLOAT,3)
					.vector("uvOrigin",FloatRepr.FLOAT,2).vector("uvU",FloatRepr.FLOAT,2).vector("uvV",FloatRepr.FLOAT,2).build())
			.seed(pointer -> MemoryUtil.memSet(pointer,0,136))
			.vertexShader(InstrumentCanvas.id("instance/instrument_triangle.vert"))
			.cullShader(ResourceUtil.rl("instance/cull/posed.glsl")).build();
	public InstrumentTriangleInstance(InstanceType<? extends InstrumentTriangleInstance> type,InstanceHandle handle) {
		super(type,handle);
	}
	// Writes the UV origin and axes that follow the pose and normal matrices in the instance slab
	public void uv(float u,float v,float ux,float vx,float uy,float vy) {
		long pointer = slabPtr();
		// The offsets equal the summed sizes of the fields declared before uvOrigin, 112 bytes; ux
		// and vx fill uvU, and uy and vy fill uvV.
		MemoryUtil.memPutFloat(pointer + 112,u);MemoryUtil.memPutFloat(pointer + 116,v);
		MemoryUtil.memPutFloat(pointer + 120,ux);MemoryUtil.memPutFloat(pointer + 124,vx);
		MemoryUtil.memPutFloat(pointer + 128,uy);MemoryUtil.memPutFloat(pointer + 132,vy);
	}
	/**
	 * Calling this initializes the class, which builds TYPE.
	 */
	public static void initTypes() {}
}
