/*
 * Maps the two allowed enum classes, DyeColor and Direction, to their wire domain identifiers and
 * back. Any other enum class, domain string or unknown member name throws
 * DataValueFormatException. value wraps a constant in a DataValueEnum, and decode rebuilds one
 * from a domain and member name through named.
 */
package com.cytavo.control.types;

import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;

/** Allow-list registry of enum domains that may cross the panel protocol. */
final class DataEnumDomains {
	private DataEnumDomains() {
	}

	static String id(Class<? extends Enum<?>> enumClass) {
		if (enumClass == DyeColor.class)
			return "minecraft:dye_color";
		if (enumClass == Direction.class)
			return "minecraft:direction";
		throw new DataValueFormatException("Unsupported panel enum domain: " + enumClass.getName());
	}

	static DataValueEnum<?> value(Enum<?> value) {
		return switch (value) {
			case DyeColor color -> new DataValueEnum<>(color);
			case Direction direction -> new DataValueEnum<>(direction);
			default -> throw new DataValueFormatException("Unsupported panel enum domain: "
					+ value.getDeclaringClass().getName());
		};
	}

	static DataValueEnum<?> decode(String domain, String member) {
		return switch (domain) {
			case "minecraft:dye_color" -> new DataValueEnum<>(named(DyeColor.class, member));
			case "minecraft:direction" -> new DataValueEnum<>(named(Direction.class, member));
			default -> throw new DataValueFormatException("Unknown panel enum domain: " + domain);
		};
	}

	static <E extends Enum<E>> E named(Class<E> enumClass, String member) {
		// Called only for its check, so an unsupported class is rejected before the lookup.
		id(enumClass);
		try {
			return Enum.valueOf(enumClass, member);
		} catch (IllegalArgumentException exception) {
			throw new DataValueFormatException("Unknown member " + member + " in panel enum domain "
					+ id(enumClass), exception);
		}
	}
}
