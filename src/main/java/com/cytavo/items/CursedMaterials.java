/*
 * Declares the addon's material tags and four materials. Each material is built with
 * Material.define from a short id, a tag, a smelting behaviour and three hex values, then given
 * the cytavo owner and registered, all inside the static field initialisers. Registration
 * therefore happens when the class is first loaded, in field order from 21120 to 21123. ALL is
 * built after the four constants, so it never holds a null. registerAdditions runs apart from
 * class loading and adds a shape to a material owned elsewhere.
 */
package com.cytavo.items;

import com.hbm.inventory.material.Material;
import com.hbm.inventory.material.MaterialShape;
import com.hbm.inventory.material.MaterialTags;
import com.hbm.inventory.material.Materials;
import com.hbm.inventory.material.SmeltingBehavior;
import com.hbm.items.MaterialShapeRoster;
import com.hbm.items.special.Autogen;

import java.util.List;

import net.minecraft.world.item.Item;

/**
 * The addon's own materials and material tags. The materials use short ids 21120 to 21123, just
 * below the Sol Blaster materials, and belong to the cytavo namespace, so Autogen("cytavo") makes
 * their auto shapes.
 */
public final class CursedMaterials {
	public static final MaterialTags MYSTICITE = MaterialTags.of("mysticite");
	public static final MaterialTags FISSIUM = MaterialTags.of("fissium");
	public static final MaterialTags FISSITE = MaterialTags.of("fissite");

	public static final Material MAT_XANAXIUM = Material.define(
		(short) 21120,
		MaterialTags.of("xanaxium"),
		SmeltingBehavior.SMELTABLE,
		0xE6F5FF,
		0x5C7A8C,
		0xB3D1E0
	).owner("cytavo").register();
	public static final Material MAT_TAINTIUM = Material.define(
		(short) 21121,
		MaterialTags.of("taintium"),
		SmeltingBehavior.SMELTABLE,
		0xC38FD1,
		0x3B1F45,
		0x8A4F9C
	).owner("cytavo").register();
	/**
	 * The only cursed material with cast and welded plates.
	 */
	public static final Material MAT_TNALLOY = Material.define(
		(short) 21122,
		MaterialTags.of("tnalloy"),
		SmeltingBehavior.SMELTABLE,
		0xD7DDE0,
		0x4A4F57,
		0x9EA6AD
	).owner("cytavo").autoShapes(
		MaterialShape.CAST_PLATE,
		MaterialShape.WELDED_PLATE
	).register();
	/**
	 * Unlike the other three materials, this one is declared NOT_SMELTABLE.
	 */
	public static final Material MAT_NC279 = Material.define(
		(short) 21123,
		MaterialTags.of("nc279"),
		SmeltingBehavior.NOT_SMELTABLE,
		0x9DFF8A,
		0x1E5C2B,
		0x5FB85A
	).owner("cytavo").register();

	/** Every cursed material, in id order. */
	public static final List<Material> ALL = List.of(MAT_XANAXIUM, MAT_TAINTIUM, MAT_TNALLOY, MAT_NC279);

	/**
	 * The class holds constants only and is never instantiated.
	 */
	private CursedMaterials() {
	}

	/**
	 * Adds the shapes this mod supplies for HBM's materials: a welded BSCCO plate in the cytavo
	 * namespace. Runs before Autogen("cytavo"), and only once: a second call finds the plate filed.
	 */
	public static void registerAdditions() {
		// Autogen.handle yields null while no welded BSCCO plate is filed, so this check keeps a
		// repeat call from registering the plate twice. Item.Properties::new supplies the item
		// properties.
		if (Autogen.handle(MaterialShape.WELDED_PLATE, Materials.BSCCO) == null)
			MaterialShapeRoster.registerNamed("cytavo", MaterialShape.WELDED_PLATE, Materials.BSCCO, Item.Properties::new);
	}
}
