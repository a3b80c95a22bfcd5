/*
 * Adds named boolean flags to the shared recipe condition map, turning bad names into an immediate
 * exception.
 */
package com.cytavo.data;

import com.hbm.inventory.recipes.loader.RecipeConditions;

import java.util.function.BooleanSupplier;

public final class CursedRecipeConditions {
	private CursedRecipeConditions() {
	}

	public static void add(String name,BooleanSupplier value) {
		// Empty names and names beginning with "!" never reach the map. putIfAbsent both inserts
		// the flag and reports an earlier entry by returning non-null, so a second add with the
		// same name throws.
		if (!name.isEmpty() && !name.startsWith("!") && RecipeConditions.FLAGS.putIfAbsent(name,value) == null)
			return;
		throw new IllegalArgumentException("Invalid or duplicate addon recipe condition: "+name);
	}
}
