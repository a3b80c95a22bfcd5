/*
 * Codec for item custom data holding a control panel, which replaces a bad document with a small
 * quarantine tag instead of failing to decode. Encoding copies the tag unchanged. Decoding accepts
 * a tag that is already quarantined, or a root with exactly format and panel, plus an optional
 * string skin, that passes PanelWireBudget. requireUsable is the strict counterpart: it throws for
 * quarantined tags, wrong formats and documents over budget.
 */
package com.cytavo.control;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.Dynamic;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.component.CustomData;

import org.slf4j.Logger;

/** Validates the custom-data component that stores a control panel in an item stack. */
public final class ControlPanelItemData {
	public static final int FORMAT_VERSION = 1;
	private static final Logger LOGGER = LogUtils.getLogger();
	public static final Codec<CustomData> CODEC = Codec.PASSTHROUGH.xmap(
		ControlPanelItemData::read,
		data -> new Dynamic<>(NbtOps.INSTANCE, data.copyTag())
	);

	private ControlPanelItemData() { }

	private static CustomData read(Dynamic<?> dynamic) {
		// Input that is not already NBT is converted through NbtOps, so the checks below always
		// see a Tag.
		var tag = dynamic.getValue() instanceof Tag current
			? current
			: (Tag)dynamic.convert(NbtOps.INSTANCE).getValue();
		if (!(tag instanceof CompoundTag root))
			return unusable(EditError.INVALID_DOCUMENT);
		if (!(root.get("format") instanceof IntTag format) || format.value() != FORMAT_VERSION)
			return unusable(EditError.INVALID_DOCUMENT);
		// An already-quarantined tag is kept as it is, so decoding it again keeps its recorded
		// reason.
		if (isUnusable(root)) return CustomData.of(root);
		// The key set must match exactly, so any extra or missing key quarantines the document as
		// invalid.
		if (!(root.get("panel") instanceof CompoundTag)
			|| (!root.keySet().equals(Set.of("format", "panel"))
			&& !root.keySet().equals(Set.of("format", "panel", "skin")))
			|| (root.contains("skin") && !(root.get("skin") instanceof StringTag)))
			return unusable(EditError.INVALID_DOCUMENT);
		try {
			PanelWireBudget.requireNetworkTag(
				root,
				EditPath.of(EditPath.Field.DOCUMENT),
				0
			);
			return CustomData.of(root);
		} catch (PanelFormatException error) {
			return unusable(error.error());
		}
	}

	/**
	 * Recognizes only a tag with exactly format and unusable, the current format and one of the
	 * two reasons that unusable() can write.
	 */
	public static boolean isUnusable(CompoundTag tag) {
		if (!tag.keySet().equals(Set.of("format", "unusable"))
			|| !(tag.get("format") instanceof IntTag format)
			|| format.value() != FORMAT_VERSION
			|| !(tag.get("unusable") instanceof StringTag reason)) return false;
		return reason.value().equals(EditError.INVALID_DOCUMENT.id())
			|| reason.value().equals(EditError.LIMIT_EXCEEDED.id());
	}

	private static CustomData unusable(EditError reason) {
		// Every reason other than LIMIT_EXCEEDED becomes INVALID_DOCUMENT. This keeps quarantine
		// tags within the two reasons that isUnusable accepts, so reading them again returns them
		// unchanged.
		if (reason != EditError.LIMIT_EXCEEDED) reason = EditError.INVALID_DOCUMENT;
		LOGGER.warn(
			"Quarantine saved control-panel item component: code={} path={}",
			reason,
			EditPath.ROOT.displayValue()
		);
		var root = new CompoundTag();
		root.putInt("format", FORMAT_VERSION);
		root.putString("unusable", reason.id());
		return CustomData.of(root);
	}

	/**
	 * Throws with the stored reason for a quarantined tag, then checks the format version, then
	 * applies the same network-budget check that read() uses.
	 */
	public static void requireUsable(CompoundTag tag) {
		if (isUnusable(tag))
			throw new PanelFormatException(
				EditError.fromId(tag.getString("unusable").orElseThrow()),
				EditPath.ROOT,
				"Quarantined panel item component"
			);
		if (!(tag.get("format") instanceof IntTag version) || version.value() != FORMAT_VERSION)
			throw new PanelFormatException("Unsupported panel item component format");
		PanelWireBudget.requireNetworkTag(
			tag,
			EditPath.of(EditPath.Field.DOCUMENT),
			0
		);
	}
}
