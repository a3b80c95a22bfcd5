/*
 * Lets a RenderType carry a fixed RGBA source tint. create builds the type and sets the tint
 * through this interface's setter.
 */
package com.cytavo.client.render;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

public interface SourceDrawTint {
	void cytavo$setSourceTint(float red,float green,float blue,float alpha);
	static RenderType create(String name, RenderSetup setup, float red,float green,float blue,float alpha) {
		RenderType type = RenderType.create(name,setup);
		type.cytavo$setSourceTint(red,green,blue,alpha);
		return type;
	}
}
