package com.cytavo.items;

import com.hbm.items.CreativeContents;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Additional creative tab entries: stacks appended to a tab, groups inserted before an anchor item, and per-item
 * visibility rules.
 */
public final class CursedCreativeContents {
	private static final Map<CreativeContents.Tab, List<Supplier<ItemStack>>> APPENDED = new EnumMap<>(CreativeContents.Tab.class);
	private static final Map<CreativeContents.Tab, Map<Identifier, List<Consumer<Consumer<ItemStack>>>>> BEFORE = new EnumMap<>(CreativeContents.Tab.class);
	private static final Map<CreativeContents.Tab, Map<Identifier, BooleanSupplier>> VISIBILITY = new EnumMap<>(CreativeContents.Tab.class);

	private CursedCreativeContents() {
	}

	public static void append(CreativeContents.Tab tab, Supplier<ItemStack> entry) {
		// Appended stacks keep registration order per tab.
		APPENDED.computeIfAbsent(tab, unused -> new ArrayList<>()).add(entry);
	}

	public static void insertBefore(CreativeContents.Tab tab, Identifier anchor, Supplier<ItemStack> entry) {
		// A single stack is a group of one, so it shares ordering with the other groups on the
		// same anchor.
		insertAllBefore(tab, anchor, out -> out.accept(entry.get()));
	}

	/**
	 * A group inserted before {@code anchor}. {@code entries} receives the consumer to pass its stacks to and may
	 * pass none.
	 *
	 * <p>Multiple groups sharing an anchor insert in registration order.
	 */
	public static void insertAllBefore(CreativeContents.Tab tab, Identifier anchor, Consumer<Consumer<ItemStack>> entries) {
		// Groups on one anchor stay in an ArrayList and run in registration order.
		BEFORE.computeIfAbsent(tab, unused -> new LinkedHashMap<>()).computeIfAbsent(anchor, unused -> new ArrayList<>()).add(entries);
	}

	/** Shows {@code item} in {@code tab} only while {@code visible} holds; each item takes one rule per tab. */
	public static void visibleWhen(CreativeContents.Tab tab, Identifier item, BooleanSupplier visible) {
		// putIfAbsent keeps the first rule, and a second rule for the same item fails registration
		// instead of replacing it.
		if (VISIBILITY.computeIfAbsent(tab, unused -> new LinkedHashMap<>()).putIfAbsent(item, visible) != null)
			throw new IllegalArgumentException("Duplicate creative visibility rule for " + tab + " " + item);
	}

	public static List<Supplier<ItemStack>> appended(CreativeContents.Tab tab) {
		// Returns the stored list itself, not a copy; a tab with no entries gets an immutable
		// empty list.
		return APPENDED.getOrDefault(tab, List.of());
	}

	/** Wraps {@code out} in a pass applying the tab's insertions and visibility rules, or returns it as is when there are none. */
	public static Consumer<ItemStack> output(CreativeContents.Tab tab, Consumer<ItemStack> out) {
		var before = BEFORE.getOrDefault(tab, Map.of());
		var rules = VISIBILITY.getOrDefault(tab, Map.of());
		// Without insertions or rules the caller gets the plain consumer, which has no finish()
		// check.
		return before.isEmpty() && rules.isEmpty() ? out : new Output(tab, out, before, rules);
	}

	/**
	 * One painting pass over a tab. Visibility rules are evaluated once, when the pass is created; {@link #finish()}
	 * fails if an anchor or a visibility subject never came through.
	 */
	public static final class Output implements Consumer<ItemStack> {
		private final CreativeContents.Tab tab;
		private final Consumer<ItemStack> out;
		private final Map<Identifier, List<Consumer<Consumer<ItemStack>>>> before;
		private final Map<Identifier, Boolean> visibility = new LinkedHashMap<>();
		private final Set<Identifier> placed = new HashSet<>();
		private final Set<Identifier> seen = new HashSet<>();
		/**
		 * Defaults to this pass, so inserted stacks can themselves trigger anchors and visibility
		 * rules.
		 */
		private Consumer<ItemStack> entries = this;

		private Output(CreativeContents.Tab tab, Consumer<ItemStack> out,
							   Map<Identifier, List<Consumer<Consumer<ItemStack>>>> before,
							   Map<Identifier, BooleanSupplier> rules) {
			this.tab = tab;
			this.out = out;
			this.before = before;
			// Rules are read here once, so a rule that changes mid-pass has no effect until the
			// next pass.
			rules.forEach((item, predicate) -> visibility.put(item, predicate.getAsBoolean()));
		}

		/** Where inserted groups send their entries; by default this pass itself. */
		public void insertVia(Consumer<ItemStack> inserting) {
			entries = inserting;
		}

		@Override
		public void accept(ItemStack stack) {
			Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
			List<Consumer<Consumer<ItemStack>>> ahead = before.get(id);
			// The anchor is marked placed before its groups run, so a group listing its own anchor
			// cannot recurse, and a repeated anchor inserts only once.
			if (ahead != null && placed.add(id))
				ahead.forEach(entry -> entry.accept(entries));
			// Hidden stacks still count as seen; only stacks with no rule skip this bookkeeping.
			Boolean visible = visibility.get(id);
			if (visible != null)
				seen.add(id);
			if (visible == null || visible)
				out.accept(stack);
		}
		public void finish() {
			// placed only ever receives anchor ids, so equal sizes mean every anchor came through.
			if (placed.size() != before.size()) {
				Set<Identifier> missing = new HashSet<>(before.keySet());
				missing.removeAll(placed);
				throw new IllegalStateException(tab + " lists none of the anchors " + missing + ", so the entries inserted beside them would be dropped");
			}
			if (seen.size() != visibility.size()) {
				HashSet<Identifier> missing = new HashSet<>(visibility.keySet());
				missing.removeAll(seen);
				throw new IllegalStateException(tab + " lists none of the visibility subjects " + missing);
			}
		}
	}
}
