package com.cytavo.entity.effect;

/**
 * Cloud that supplies its own render colour.
 */
public interface DfcRainbowCloud extends FolkvangrCloud {
	/**
	 * The implementer picks the colour for each tick and render pass.
	 */
	int dfc$renderColor(long tick,int pass);
}
