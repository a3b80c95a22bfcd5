package com.cytavo.mixin;

import com.cytavo.client.render.SourceDrawTint;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.renderer.DynamicGpuData;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(RenderType.class)
public abstract class MixinRenderType implements SourceDrawTint {
	/**
	 * Defaults to opaque white; the tint only takes effect once it is bound.
	 */
	@Unique private float cytavo$tintRed = 1F;
	@Unique private float cytavo$tintGreen = 1F;
	@Unique private float cytavo$tintBlue = 1F;
	@Unique private float cytavo$tintAlpha = 1F;
	/**
	 * Makes the tint one-shot: a second assignment throws.
	 */
	@Unique private boolean cytavo$tintBound;

	@Override
	public void cytavo$setSourceTint(float red, float green, float blue, float alpha) {
		if (this.cytavo$tintBound) throw new IllegalStateException("Draw tint already assigned");
		// Written as a negated range test so that NaN, which fails every comparison, is rejected
		// too.
		if (!(red >= 0F && red <= 1F && green >= 0F && green <= 1F && blue >= 0F && blue <= 1F && alpha >= 0F && alpha <= 1F)) {
			throw new IllegalArgumentException("Draw tint outside [0,1]");
		}
		this.cytavo$tintRed = red;
		this.cytavo$tintGreen = green;
		this.cytavo$tintBlue = blue;
		this.cytavo$tintAlpha = alpha;
		this.cytavo$tintBound = true;
	}

	@Redirect(method="writeDynamicTransforms",at=@At(value="INVOKE",target="Lnet/minecraft/client/renderer/DynamicGpuData;writeTransform(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)Lcom/mojang/renderpearl/api/buffers/GpuBufferSlice;"),require=1)
	private GpuBufferSlice cytavo$sourceColor(DynamicGpuData uniforms,Matrix4f modelView,Matrix4f texture) {
		// Untinted render types keep the two-argument transform write.
		if (!this.cytavo$tintBound) return uniforms.writeTransform(modelView,texture);
		// Tinted ones write the stored color through the four-argument overload, with a zero
		// vector as the third argument.
		return uniforms.writeTransform(modelView,new Vector4f(this.cytavo$tintRed,this.cytavo$tintGreen,this.cytavo$tintBlue,this.cytavo$tintAlpha),new Vector3f(),texture);
	}
}
