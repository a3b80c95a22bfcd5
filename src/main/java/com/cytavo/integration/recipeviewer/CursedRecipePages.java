/*
 * Keeps replacement recipe pages keyed by page id and swaps them into page lists in place of the
 * pages with the same id. replace checks a page against RecipePages.fixed() and, under the class
 * lock, installs a new immutable map containing it. apply reads that map without locking and
 * rebuilds the list, caching one result tied to the identity of both the source list and the map.
 * Each replace installs a new map object, so any later replacement invalidates the cache.
 */
package com.cytavo.integration.recipeviewer;

import com.hbm.integration.recipeviewer.RecipePage;
import com.hbm.integration.recipeviewer.RecipePages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Atomic per-page replacement keyed by {@link RecipePage#id()}. */
public final class CursedRecipePages {
	/**
	 * Cache entry holding the input list and the replacement map it was built from, plus the
	 * result; apply compares both by identity.
	 */
	private record Applied(List<RecipePage<?>> source, Map<Identifier, RecipePage<?>> replaced,
						   List<RecipePage<?>> pages) {
	}

	/**
	 * Assigned only a finished immutable map, so readers see either the old set or the new one.
	 */
	private static volatile Map<Identifier, RecipePage<?>> replaced = Map.of();
	private static volatile Applied applied = new Applied(List.of(), Map.of(), List.of());

	private CursedRecipePages() {
	}

	/** Registers an immutable replacement; a page may be replaced only once. */
	public static synchronized void replace(RecipePage<?> page) {
		List<RecipePage<?>> pages = RecipePages.fixed();
		// -1 means no match so far; a second page with the same id throws rather than picking one.
		int index = -1;
		for (int i = 0; i < pages.size(); i++)
			if (pages.get(i).id().equals(page.id())) {
				if (index != -1) throw new IllegalStateException("Duplicate recipe page: " + page.id());
				index = i;
			}
		if (index == -1) throw new IllegalArgumentException("Unknown recipe page: " + page.id());
		// Row types are compared by reference, so a replacement must lay out the exact same row
		// class.
		if (pages.get(index).rowType() != page.rowType())
			throw new IllegalArgumentException("Recipe page changes row type: " + page.id());
		if (replaced.containsKey(page.id()))
			throw new IllegalStateException("Recipe page already replaced: " + page.id());
		// Copy, add, then freeze, so the volatile field is never assigned a half-built map.
		var next = new LinkedHashMap<>(replaced);
		next.put(page.id(), page);
		replaced = Map.copyOf(next);
	}

	/** Applies the replacements to the given page list, caching the last result. */
	public static List<RecipePage<?>> apply(List<RecipePage<?>> pages) {
		// Each volatile is read once, so the checks and the rebuild use one snapshot even if
		// replace runs meanwhile.
		var map = replaced;
		// With no replacements the caller's own list is returned, not a copy.
		if (map.isEmpty()) return pages;
		var cached = applied;
		// For example, two calls with the same list object and no replace in between return the
		// same cached list; an equal but distinct list is rebuilt.
		if (cached.source() == pages && cached.replaced() == map) return cached.pages();
		var next = new ArrayList<RecipePage<?>>(pages.size());
		for (RecipePage<?> page : pages)
			next.add(map.getOrDefault(page.id(), page));
		List<RecipePage<?>> result = List.copyOf(next);
		// Only the last result is kept; concurrent callers may overwrite each other's entry, which
		// just means a rebuild.
		applied = new Applied(pages, map, result);
		return result;
	}
}
