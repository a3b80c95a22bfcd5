/*
 * Lists the shield variants with their durability, repair material name and texture names, and
 * answers which variants dash or absorb bullets.
 */
package com.cytavo.items.weapon;

import net.minecraft.resources.Identifier;

public enum CursedShieldKind {
	STEEL("steel", 750, "steel", "steel_shield", "steel_shield_blank"),
	TITANIUM("titanium", 1_000, "titanium", "titanium_shield", "titanium_shield_blank"),
	ELEC("elec", 450, "polymer", "elec_shield", "elec_shield_blank"),
	PU238("pu238", 300, "plutonium_238", "pu238", "pu238"),
	FISSITE("fissite", 2_500, "fissite", "fissite", "fissite"),
	MYSTICITE("mysticite", 0, "mysticite", "mysticite", "mysticite");

	private final String id;
	private final String repairMaterial;
	private final String texture;
	private final String blankTexture;
	private final int durability;

	/**
	 * Parameters run id, durability, repair material, texture, blank texture, which differs from
	 * the field order.
	 */
	CursedShieldKind(String id,int durability,String repairMaterial,String texture,String blankTexture) {
		this.id = id;
		this.durability = durability;
		this.repairMaterial = repairMaterial;
		this.texture = texture;
		this.blankTexture = blankTexture;
	}

	public String id() {
		return id;
	}

	public int durability() {
		return durability;
	}

	public String repairMaterial() {
		return repairMaterial;
	}

	public Identifier texture(boolean decorated) {
		// Decorated picks the blank texture: TITANIUM decorated resolves to
		// cytavo:textures/_integrated/items/shields/titanium_shield_blank.png.
		return Identifier.parse("cytavo:textures/_integrated/items/shields/" + (decorated ? blankTexture : texture) + ".png");
	}

	/**
	 * True for FISSITE and MYSTICITE only.
	 */
	public boolean dash() {
		return this == FISSITE || this == MYSTICITE;
	}

	/**
	 * True for ELEC and MYSTICITE only, so MYSTICITE has both abilities.
	 */
	public boolean absorbsBullets() {
		return this == ELEC || this == MYSTICITE;
	}
}
