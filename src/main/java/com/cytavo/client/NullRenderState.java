package com.cytavo.client;

import com.cytavo.client.render.NullNativeRenderer;

/// Storage seam for the Null apparition scene carried on a render state.
public interface NullRenderState {
	/**
	 * The getter and setter share a name and differ only by the parameter.
	 */
	NullNativeRenderer.Scene cytavo$apparitions();

	void cytavo$apparitions(NullNativeRenderer.Scene scene);
}
