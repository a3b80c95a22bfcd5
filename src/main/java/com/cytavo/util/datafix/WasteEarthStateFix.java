/*
 * Rewrites saved data so that waste earth, waste mycelium and both trinitite block states gain a
 * contamination property of "0". One rule is built for each data type and the rules run in
 * sequence. Each rule walks the untyped remainder of its type recursively, through map values and
 * list elements. The walk returns the very same object when nothing changed beneath it, so parents
 * are rebuilt only along changed paths.
 */
package com.cytavo.util.datafix;

import com.hbm.util.datafix.BlockStateEncoding14;
import com.hbm.util.datafix.HbmDataFixers;
import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFix;
import com.mojang.datafixers.TypeRewriteRule;
import com.mojang.datafixers.schemas.Schema;
import com.mojang.serialization.Dynamic;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.LongArrayTag;

/**
 * Gives waste earth, waste mycelium and trinitite block states a zero contamination property wherever they appear in
 * chunks, entities, players, structures and sealed items.
 */
public final class WasteEarthStateFix extends DataFix {
	/**
	 * The false flag is DataFix's changesType argument: this fix rewrites values but leaves every
	 * type as it was.
	 */
	public WasteEarthStateFix(Schema schema) { super(schema, false); }

	@Override
	protected TypeRewriteRule makeRule() {
		return TypeRewriteRule.seq(
			rule(HbmDataFixers.CHUNK),
			rule(HbmDataFixers.ENTITY_CHUNK),
			rule(HbmDataFixers.PLAYER),
			rule(HbmDataFixers.STRUCTURE),
			rule(HbmDataFixers.SEALED_ITEMS));
	}

	private TypeRewriteRule rule(DSL.TypeReference type) {
		return fixTypeEverywhereTyped("Cursed native earth states " + type.typeName(),
			getInputSchema().getType(type),
			typed -> typed.update(DSL.remainderFinder(), WasteEarthStateFix::walk));
	}

	private static Dynamic<?> walk(Dynamic<?> value) {
		// Byte, int and long arrays hold no block states, so they are returned before the list
		// branch would stream and walk their numbers one by one.
		if (value.getValue() instanceof ByteArrayTag || value.getValue() instanceof IntArrayTag
				|| value.getValue() instanceof LongArrayTag)
			return value;
		Optional<? extends Map<? extends Dynamic<?>, ? extends Dynamic<?>>> entries = value.getMapValues().result();
		if (entries.isPresent()) {
			Dynamic<?> fixed = value;
			for (Map.Entry<? extends Dynamic<?>, ? extends Dynamic<?>> entry : entries.get().entrySet()) {
				Dynamic<?> child = walk(entry.getValue());
				// This is an identity comparison: a child is written back only when the recursive
				// call returned a new object, which is how unchanged subtrees are detected.
				if (child != entry.getValue())
					fixed = fixed.set(entry.getKey().asString().getOrThrow(), child);
			}
			String id = BlockStateEncoding14.name(fixed);
			// Children are walked first, then this map is patched only if BlockStateEncoding14
			// accepts it as a state map and its name is one of the four ids; any existing
			// contamination value is overwritten with "0".
			if (BlockStateEncoding14.stateMap(fixed) && (id.equals("hbm:waste_earth") || id.equals("hbm:waste_mycelium")
					|| id.equals("hbm:waste_trinitite") || id.equals("hbm:waste_trinitite_red"))) {
				Dynamic<?> properties = BlockStateEncoding14.properties(fixed);
				properties = properties.set("contamination", properties.createString("0"));
				fixed = BlockStateEncoding14.current(fixed, properties);
			}
			return fixed;
		}
		Optional<? extends Stream<? extends Dynamic<?>>> elements = value.asStreamOpt().result();
		if (elements.isEmpty())
			return value;
		// The stream is turned into a list so that original and walked elements can be compared
		// pair by pair; a new list is built only if some element changed.
		List<? extends Dynamic<?>> before = elements.get().toList();
		List<Dynamic<?>> after = before.stream().map(WasteEarthStateFix::walk).toList();
		for (int i = 0; i < before.size(); i++)
			if (after.get(i) != before.get(i))
				return value.createList(after.stream());
		return value;
	}
}
