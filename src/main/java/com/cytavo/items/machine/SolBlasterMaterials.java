/*
 * Defines four cytavo-owned hbm materials with consecutive short ids 21125 to 21128, each with a
 * smelting behavior and three colour values, and re-exposes the fissium and fissite tags. Calling
 * register initializes the class first, so all four materials are defined before Autogen.register
 * runs for cytavo.
 */
package com.cytavo.items.machine;

import com.hbm.inventory.material.Material;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.inventory.material.MaterialTags;
import com.hbm.inventory.material.SmeltingBehavior;
import com.hbm.items.special.Autogen;
import com.cytavo.items.CursedMaterials;

public final class SolBlasterMaterials {
	public static final MaterialTags FISSIUM = CursedMaterials.FISSIUM;
	public static final MaterialTags FISSITE = CursedMaterials.FISSITE;
	public static final Material MYSTICITE = Material.define(
		(short) 21125,
		CursedMaterials.MYSTICITE,
		SmeltingBehavior.NOT_SMELTABLE,
		0xFDFDFD,
		0xBBBBBB,
		0xFDFDFD
	).owner("cytavo").autoShapes(
		MaterialShape.LIGHT_RECEIVER
	).register();
	public static final Material FISSITE_ALLOY = Material.define(
		(short) 21126,
		FISSITE,
		SmeltingBehavior.SMELTABLE,
		0xD9D4DC,
		0x615468,
		0xB5ABBB
	).owner("cytavo").autoShapes(
		MaterialShape.LIGHT_RECEIVER
	).register();
	public static final Material FISSIUM_METAL = Material.define(
		(short) 21127,
		FISSIUM,
		SmeltingBehavior.SMELTABLE,
		0xFBFBFC,
		0x777A90,
		0xD4D4DC
	).owner("cytavo").register();
	public static final Material MANA = Material.define(
		(short) 21128,
		MaterialTags.of("mana"),
		SmeltingBehavior.SMELTABLE,
		0xF58CFF,
		0xA039A9,
		0xF58CFF
	).owner("cytavo").register();
	private SolBlasterMaterials() {}

	public static void register() {
		Autogen.register("cytavo");
	}
}
