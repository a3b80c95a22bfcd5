/*
 * Lists every fuel program as an enum constant whose seventeen constructor arguments fill the
 * public final fields in the same order, from the function string through the creative flag. Each
 * constant parses its base item string into an Identifier once, while the enum initializes, and
 * keeps null when there is none. id() derives the rod item id from the function string.
 * baseStack() turns the stored base item into a one-item stack from the item registry, and adds
 * the decay-heat component for hot bases. CytavoFuelDisplay looks up formulas and plots by the
 * same function strings, and decayProduct refers to other constants through them too.
 */
package com.cytavo.items.machine;

import com.hbm.items.ModDataComponents;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/** Every fuel program. */
public enum CytavoFuelDefinition {
	/**
	 * Each function string becomes part of the item id and must have a case in
	 * CytavoFuelDisplay.equation, which throws for any program it does not list. A non-null decay
	 * product is another entry's function string, not a constant name; U238 decays to
	 * "depleteduranium238", the function of DEPLETEDURANIUM238.
	 */
	U238("u238", "U-238", 4e6, 0, 1.0, 1.0, "hbm:billet_u238", false, "BILLET", "ISOTOPE", true, false, false, false, "depleteduranium238", false, true),
	/**
	 * NU's reactivity of 0.4 is below 1, so CytavoFuelDisplay.multiplier inverts it: 1/0.4 is 2.5,
	 * and the text is "/2.5".
	 */
	NU("nu", "NU", 4e6, 2865, 1.0, 0.4, "hbm:billet_uranium", false, "BILLET", "RAW", true, false, false, false, "depletednaturaluranium", false, true),
	MEU235("meu235", "MEU-235", 4e6, 2865, 1.0, 1.0, "hbm:billet_uranium_fuel", false, "BILLET", "FUEL", true, false, false, false, "depleteduranium", false, true),
	HEU233("heu233", "HEU-233", 1e6, 2865, 1.0, 2.0, "hbm:billet_u233", false, "BILLET", "ISOTOPE", true, false, false, false, "depleteduranium233", false, true),
	HEU235("heu235", "HEU-235", 3e6, 2865, 1.0, 1.75, "hbm:billet_u235", false, "BILLET", "ISOTOPE", true, false, false, false, "depleteduranium235", false, true),
	THMEU("thmeu", "ThMEU", 3.5e6, 3350, 1.0, 1.0, "hbm:billet_thorium_fuel", false, "BILLET", "FUEL", true, false, false, false, "depletedthorium", false, true),
	/**
	 * 2/3 is stored as a double; multiplier rounds its inverse, 1.5, to three places and shows
	 * "/1.5".
	 */
	LEPU239("lepu239", "LEPu-239", 5e6, 2744, 1.0, 2.0/3.0, "hbm:billet_plutonium_fuel", false, "BILLET", "FUEL", true, false, false, false, "depletedplutonium", false, true),
	MEPU239("mepu239", "MEPu-239", 5e6, 2744, 1.0, 1.0, "hbm:billet_pu_mix", false, "BILLET", "ISOTOPE", true, false, false, false, "depletedplutonium", false, true),
	/**
	 * HEPU239 decays into "pu240", the function of PU240, rather than into a depleted entry. PU240
	 * is a fuel entry with life 65000000 and no decay product of its own.
	 */
	HEPU239("hepu239", "HEPu-239", 5e6, 2744, 1.0, 1.25, "hbm:billet_pu239", false, "BILLET", "ISOTOPE", true, false, false, false, "pu240", false, true),
	HEPU241("hepu241", "HEPu-241", 1.8e7, 2744, 1.0, 1.45, "hbm:billet_pu241", false, "BILLET", "ISOTOPE", true, false, false, false, "depletedplutonium", false, true),
	LEAM242("leam242", "LEAm-242", 1.8e7, 3986, 1.0, 1.0, "hbm:billet_americium_fuel", false, "BILLET", "FUEL", true, false, false, false, null, false, true),
	MEAM242("meam242", "MEAm-242", 1.8e7, 3986, 1.0, 1.0, "hbm:billet_am_mix", false, "BILLET", "ISOTOPE", true, false, false, false, null, false, true),
	/**
	 * HEAM241 and HENP237 are the only entries with splitWithFast set.
	 */
	HEAM241("heam241", "HEAm-241", 1.8e7, 3986, 1.0, 1.0, "hbm:billet_am241", false, "BILLET", "ISOTOPE", true, true, false, false, null, false, true),
	HEAM242("heam242", "HEAm-242", 1.8e7, 3986, 1.0, 1.0, "hbm:billet_am242", false, "BILLET", "ISOTOPE", true, false, false, false, null, false, true),
	/**
	 * MENP237 is the only entry with splitWithAny set.
	 */
	MENP237("menp237", "MENp-237", 5.2e6, 2800, 1.0, 1.0, "hbm:billet_neptunium_fuel", false, "BILLET", "FUEL", true, false, true, false, null, false, true),
	HENP237("henp237", "HENp-237", 3.2e6, 2800, 1.0, 1.0, "hbm:billet_neptunium", false, "BILLET", "RAW", true, true, false, false, null, false, true),
	MOX("mox", "MOX", 6e6, 2815, 1.0, 1.0, "hbm:billet_mox_fuel", false, "BILLET", "FUEL", true, false, false, false, null, false, true),
	/**
	 * LESA326 is one of four entries with splitIntoFast false, along with RA226BE, PO210BE and
	 * PU238BE. Its 0.75 emission is the lowest among the schrabidium entries, which rise through
	 * 1.0 and 1.25 to 2.25.
	 */
	LESA326("lesa326", "LESa-326", 3.5e6, 2500, 0.75, 1.0, "hbm:billet_les", false, "BILLET", "FUEL", false, false, false, false, "depletedschrabidium", false, true),
	MESA326("mesa326", "MESa-326", 3e6, 2750, 1.0, 1.0, "hbm:billet_schrabidium_fuel", false, "BILLET", "FUEL", true, false, false, false, "depletedmesa326", false, true),
	HESA326("hesa326", "HESa-326", 2.5e6, 3000, 1.25, 1.0, "hbm:billet_hes", false, "BILLET", "FUEL", true, false, false, false, "depletedhesa326", false, true),
	SA326("sa326", "Sa-326", 2e6, 3250, 2.25, 1.0, "hbm:billet_schrabidium", false, "BILLET", "FUEL", true, false, false, false, "depletedsa326", false, true),
	/**
	 * LEAUS decays into "heaus", the HEAUS fuel, whose decay product is null, so the chain stops
	 * there.
	 */
	LEAUS("leaus", "LEAus", 5.5e6, 7029, 0.3, 1.0, "hbm:billet_australium_lesser", false, "BILLET", "ISOTOPE", true, false, false, false, "heaus", false, true),
	HEAUS("heaus", "HEAus", 5.5e6, 5211, 1.2, 1.0, "hbm:billet_australium_greater", false, "BILLET", "ISOTOPE", true, false, false, false, null, false, true),
	RA226BE("ra226be", "Ra-226Be", 4e5, 700, 1.0, 1.0, "hbm:billet_ra226be", false, "BILLET", "SOURCE", false, false, false, false, null, false, true),
	PO210BE("po210be", "Po-210Be", 2e6, 1287, 1.0, 1.0, "hbm:billet_po210be", false, "BILLET", "SOURCE", false, false, false, false, null, false, true),
	PU238BE("pu238be", "Pu-238Be", 2e6, 2744, 1.0, 1.0, "hbm:billet_pu238be", false, "BILLET", "SOURCE", false, false, false, false, null, false, true),
	PU238("pu238", "Pu-238", 3.5e6, 2744, 1.0, 1.0, "hbm:billet_pu238", false, "BILLET", "ISOTOPE", true, false, false, false, null, false, true),
	PO210("po210", "Po-210", 3e6, 1287, 1.0, 1.0, "hbm:billet_polonium", false, "BILLET", "ISOTOPE", true, false, false, false, null, false, true),
	/**
	 * A reactivity of 1/45 is shown by CytavoFuelDisplay.multiplier as "/45".
	 */
	SA327("sa327", "Sa-327", 8e6, 2250, 65, 1.0 / 45.0, "hbm:billet_solinium", false, "BILLET", "RAW", true, false, false, false, "depletedsa327", false, true),
	LITHIUM("lithium", "Lithium", 3000, 0, 1.0, 1.0, "hbm:lithium", false, "BILLET", "RAW", true, false, false, false, null, false, true),
	PU240("pu240", "Pu-240", 65000000, 2744, 1.0, 1.0, "hbm:billet_pu240", false, "BILLET", "ISOTOPE", true, false, false, false, null, false, true),
	/**
	 * Depleted entries share life 0, melting point 0, appearance "DEPLETED", purity "RAW" and
	 * hotBase true, so baseStack tags their waste items with decay heat. CytavoFuelDisplay gives
	 * each of them a fixed expression such as "80-20" with Rating.NONE.
	 */
	DEPLETEDURANIUM("depleteduranium", "Depleted Uranium", 0, 0, 1.0, 1.0, "hbm:waste_uranium", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDNATURALURANIUM("depletednaturaluranium", "Depleted Natural Uranium", 0, 0, 1.0, 1.0, "hbm:waste_natural_uranium", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDURANIUM233("depleteduranium233", "Depleted Uranium-233", 0, 0, 1.0, 1.0, "hbm:waste_u233", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDURANIUM235("depleteduranium235", "Depleted Uranium-235", 0, 0, 1.0, 1.0, "hbm:waste_u235", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	/**
	 * This entry, DEPLETEDMESA326, DEPLETEDHESA326, DEPLETEDSA326 and DEPLETEDSA327 take their
	 * base item from the cytavo namespace. baseStack throws if such an item is not registered.
	 */
	DEPLETEDURANIUM238("depleteduranium238", "Bred Uranium-238", 0, 0, 1.0, 1.0, "cytavo:waste_u238", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDPLUTONIUM("depletedplutonium", "Depleted Plutonium", 0, 0, 1.0, 1.0, "hbm:waste_plutonium", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDTHORIUM("depletedthorium", "Depleted Thorium", 0, 0, 1.0, 1.0, "hbm:waste_thorium", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDMOX("depletedmox", "Depleted MOX", 0, 0, 1.0, 1.0, "hbm:waste_mox", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDSCHRABIDIUM("depletedschrabidium", "Depleted Schrabidium", 0, 0, 1.0, 1.0, "hbm:waste_schrabidium", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDMESA326("depletedmesa326", "Depleted MESa-326", 0, 0, 1.0, 1.0, "cytavo:waste_mes", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDHESA326("depletedhesa326", "Depleted HESa-326", 0, 0, 1.0, 1.0, "cytavo:waste_hes", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDSA326("depletedsa326", "Depleted Sa-326", 0, 0, 1.0, 1.0, "cytavo:waste_sch", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	DEPLETEDSA327("depletedsa327", "Depleted Sa-327", 0, 0, 1.0, 1.0, "cytavo:waste_sol", true, "DEPLETED", "RAW", true, false, false, false, null, false, true),
	/**
	 * LEAD's life is written as 9.9999999e7, and it decays into "pb209", the PB209 isotope entry.
	 */
	LEAD("lead", "Lead", 9.9999999e7, 0, 1.0, 1.0, "hbm:ingot_lead", false, "BILLET", "RAW", true, false, false, false, "pb209", false, true),
	/**
	 * BALEFIRE and BLAZINGBALEFIRE name each other as decay product, so following decayProduct
	 * from either one cycles between the two. They are the only entries with balecorium set.
	 */
	BALEFIRE("balefire", "Balefire", 200, 8652, 8.0, 1.0 / 6.0, "hbm:egg_balefire", false, "VOID", "RAW", true, false, false, true, "blazingbalefire", true, true),
	/**
	 * BLAZINGBALEFIRE has no base item, so baseStack returns ItemStack.EMPTY for it, as it does
	 * for CATSMILIUM and CONFUSIUM.
	 */
	BLAZINGBALEFIRE("blazingbalefire", "Blazing Balefire", 65000, 8652, 12.0, 1.0 / 9.0, null, false, "VOID", "RAW", true, false, false, true, "balefire", true, true),
	NPU("npu", "NPu", 2.6e6, 2744, 1.0, 1.0, "hbm:billet_plutonium", false, "BILLET", "RAW", true, false, false, false, null, false, true),
	/**
	 * TH232 decays into "thmeu", the THMEU fuel entry, whose own decay product is
	 * "depletedthorium".
	 */
	TH232("th232", "Th-232", 90000, 0, 1.0, 1.0, "hbm:billet_th232", false, "BILLET", "RAW", true, false, false, false, "thmeu", false, true),
	AU198("au198", "Au-198", 9e5, 3850, 1.0, 1.0, "hbm:billet_au198", false, "BILLET", "ISOTOPE", true, false, false, false, null, false, true),
	PB209("pb209", "Pb-209", 6e5, 4300, 1.0, 1.0, "hbm:billet_pb209", false, "BILLET", "ISOTOPE", true, false, false, false, null, false, true),
	POTENTIALINSTANTBLOWOUTAPPLICATOR("potentialinstantblowoutapplicator", "Potential Instant Blowout Applicator", 95000000, 6.5e8, 1.0, 1.0, "hbm:meltdown_tool", false, "BILLET", "UNSTABLE", true, false, false, false, null, false, true),
	YHXXX("yhxxx", "Yh-XXX", 6.666666e6, 3200, 1.0, 1.0, "hbm:billet_yharonite", false, "BILLET", "FUEL", true, false, false, false, null, false, true),
	/**
	 * Double.MAX_VALUE life appears here and on KYS3000, SHITFUCKIUM, CATSMILIUM and CONFUSIUM.
	 * CATSMILIUM also takes Double.MAX_VALUE as its melting point.
	 */
	DGOMEGA("dgomega", "DG-OMEGA", Double.MAX_VALUE, 1.916169e6, 1.0, 2.0, "hbm:particle_digamma", false, "VOID", "RAW", true, false, false, true, null, false, true),
	/**
	 * KYS3000 has creative false, like CATSMILIUM and CONFUSIUM. Its reactivity of 514 is not
	 * below 1, so multiplier shows "×514".
	 */
	KYS3000("kys3000", "Kys-3000", Double.MAX_VALUE, 22, 114, 514, "cytavo:billet_kys", false, "BILLET", "UNSTABLE", true, false, false, false, null, false, false),
	SHITFUCKIUM("shitfuckium", "Shitfuckium", Double.MAX_VALUE, 3200, 1.0, 1.0, "hbm:rbmk_pellet_drx", false, "BILLET", "RAW", true, false, false, false, null, false, true),
	CATSMILIUM("catsmilium", "Catsmilium", Double.MAX_VALUE, Double.MAX_VALUE, 1.0, 1.0, null, false, "VOID", "RAW", true, false, false, true, null, false, false),
	CONFUSIUM("confusium", "Confusium", Double.MAX_VALUE, 1300, 1.0, 1.0, null, false, "VOID", "RAW", true, false, false, true, null, false, false);

	/**
	 * Lower-case key shared by id(), CytavoFuelDisplay.equation and other entries' decayProduct.
	 * Two constants with the same function would produce the same rod id.
	 */
	public final String function;
	public final String label;
	/**
	 * Ranges from 0 on depleted entries to Double.MAX_VALUE. BALEFIRE's 200 and LITHIUM's 3000 are
	 * the smallest nonzero values.
	 */
	public final double life;
	/**
	 * CytavoFuelDisplay divides by this in status, barFill and the graph scale. It is 0 on U238,
	 * LITHIUM, LEAD, TH232 and every depleted entry.
	 */
	public final double meltingPoint;
	public final double emission;
	public final double reactivity;
	/**
	 * Null only for BLAZINGBALEFIRE, CATSMILIUM and CONFUSIUM, which all use the "VOID"
	 * appearance.
	 */
	public final @Nullable Identifier baseItem;
	/**
	 * True exactly on the entries whose appearance is "DEPLETED"; baseStack reads it.
	 */
	public final boolean hotBase;
	/**
	 * The constants here use only "BILLET", "DEPLETED" or "VOID".
	 */
	public final String appearance;
	/**
	 * "SOURCE" is used only by RA226BE, PO210BE and PU238BE, and "UNSTABLE" only by
	 * POTENTIALINSTANTBLOWOUTAPPLICATOR and KYS3000.
	 */
	public final String purity;
	public final boolean splitIntoFast;
	public final boolean splitWithFast;
	public final boolean splitWithAny;
	/**
	 * True exactly on the entries whose appearance is "VOID".
	 */
	public final boolean specialModel;
	/**
	 * Kept as a raw function string and never resolved in this enum, so nothing here checks that
	 * it matches a constant.
	 */
	public final @Nullable String decayProduct;
	public final boolean balecorium;
	/**
	 * False only on KYS3000, CATSMILIUM and CONFUSIUM.
	 */
	public final boolean creative;

	CytavoFuelDefinition(
		String function, String label, double life, double meltingPoint, double emission,
		double reactivity, @Nullable String baseItem, boolean hotBase, String appearance, String purity,
		boolean splitIntoFast, boolean splitWithFast, boolean splitWithAny, boolean specialModel,
		@Nullable String decayProduct, boolean balecorium, boolean creative
	) {
		this.function = function;
		this.label = label;
		this.life = life;
		this.meltingPoint = meltingPoint;
		this.emission = emission;
		this.reactivity = reactivity;
		// This parse runs once per constant during enum initialization. A string that
		// Identifier.parse rejects therefore fails while the enum initializes, not at a later
		// lookup.
		this.baseItem = baseItem == null ? null : Identifier.parse(baseItem);
		this.hotBase = hotBase;
		this.appearance = appearance;
		this.purity = purity;
		this.splitIntoFast = splitIntoFast;
		this.splitWithFast = splitWithFast;
		this.splitWithAny = splitWithAny;
		this.specialModel = specialModel;
		this.decayProduct = decayProduct;
		this.balecorium = balecorium;
		this.creative = creative;
	}

	/**
	 * HEU235 gives cytavo:cytavo_rod_heu235. A new Identifier is parsed on every call.
	 */
	public Identifier id() {
		return Identifier.parse("cytavo:cytavo_rod_" + function);
	}

	/**
	 * Builds a new stack on every call, except for the three entries without a base item, which
	 * get ItemStack.EMPTY.
	 */
	public ItemStack baseStack() {
		if (baseItem == null) return ItemStack.EMPTY;
		// The default item registry answers an unknown id with air, so the comparison with
		// Items.AIR is how a missing base item is detected. The message names both the base item
		// and the rod id.
		Item item = BuiltInRegistries.ITEM.getValue(baseItem);
		if (item == Items.AIR) {
			throw new IllegalStateException("Missing fuel material " + baseItem + " for " + id());
		}
		ItemStack stack = new ItemStack(item);
		// Only hotBase entries, which are the depleted wastes, get the decay-heat component set to
		// true; other stacks keep the item's defaults.
		if (hotBase) stack.set(ModDataComponents.DECAY_HEAT.get(), true);
		return stack;
	}
}
