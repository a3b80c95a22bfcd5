package com.cytavo.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/// Bounded path to a field or sparse-table entry in a control-panel document.
///
/// @param segments field, index, and entry segments
public record EditPath(List<Segment> segments) {
	/// Maximum number of path segments.
	public static final int MAX_SEGMENTS = 128;
	/// Path to the document itself.
	public static final EditPath ROOT = new EditPath(List.of());

	/// Validates and detaches a diagnostic path.
	///
	/// @param segments field, index, and entry segments
	public EditPath {
		// Copy before checking, so later changes to the caller's list cannot affect this path.
		// List.copyOf also rejects null segments.
		segments = List.copyOf(segments);
		if (segments.size() > MAX_SEGMENTS)
			throw new IllegalArgumentException("Editor diagnostic path is too deep");
	}

	/// Named document field reachable by an editor diagnostic.
	public enum Field {
		/// Top-level document.
		DOCUMENT,
		/// Document geometry.
		GEOMETRY,
		/// Control table.
		CONTROLS,
		/// Variable table.
		VARIABLES,
		/// Custom variable declarations.
		CUSTOM_VARIABLES,
		/// Configuration.
		CONFIGURATION,
		/// Link sequence.
		LINKS,
		/// Send-side node graphs.
		SEND_GRAPHS,
		/// Receive-side node graphs.
		RECEIVE_GRAPHS,
		/// Graph-node sequence.
		NODES,
		/// Input-port sequence.
		INPUTS,
		/// Output-port sequence.
		OUTPUTS,
		/// Port type.
		PORT_TYPE,
		/// Port value.
		PORT_VALUE,
		/// Graph edge.
		EDGE,
		/// Program.
		PROGRAM,
		/// Program source text.
		SOURCE,
		/// Text.
		TEXT,
		/// Graph-node identity.
		IDENTITY,
		/// Event program.
		EVENT;

		/// Lower-case identifier for this field.
		///
		/// @return lower-case field identifier
		public String id() {
			// Locale.ROOT keeps ids identical regardless of the default locale.
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/// Element in an editor diagnostic path.
	public sealed interface Segment permits Member, Element, Entry {
	}

	/// Named field segment.
	///
	/// @param field named field
	public record Member(Field field) implements Segment {
	}

	/// Non-negative array or sparse-entry index.
	///
	/// @param index collection coordinate
	public record Element(int index) implements Segment {
		/// Rejects negative coordinates.
		///
		/// @param index candidate coordinate
		public Element {
			if (index < 0)
				throw new IllegalArgumentException("Negative diagnostic index");
		}
	}

	/// Bounded string key segment.
	///
	/// @param key path key
	public record Entry(String key) implements Segment {
		/// Validates the key length bound.
		///
		/// @param key candidate key
		public Entry {
			// Matches the 128-character cap of the wire codec, so any key that decodes also
			// constructs. A null key throws NullPointerException.
			if (key.length() > 128)
				throw new IllegalArgumentException("Diagnostic key is too long");
		}
	}

	/// Starts a diagnostic path at a top-level document field.
	///
	/// @param field top-level field
	/// @return one-segment path
	public static EditPath of(Field field) {
		// Example: of(CONTROLS) gives a one-segment path rendered as "controls".
		return ROOT.member(field);
	}

	/// Extends diagnostic path with a field segment.
	///
	/// @param field named field
	/// @return child path
	public EditPath member(Field field) {
		return this.append(new Member(field));
	}

	/// Extends diagnostic path with a validated collection coordinate.
	///
	/// @param index collection coordinate
	/// @return child path
	public EditPath element(int index) {
		return this.append(new Element(index));
	}

	/// Extends diagnostic path with a bounded key.
	///
	/// @param key sparse-table key
	/// @return child path
	public EditPath entry(String key) {
		return this.append(new Entry(key));
	}

	/// Appends another path without exceeding the structural bound.
	///
	/// @param suffix path to append
	/// @return combined path
	/// @throws IllegalArgumentException if the combined path is too deep
	public EditPath then(EditPath suffix) {
		// The size is checked only when the result is constructed. Example: 100 segments plus 40
		// gives 140, which throws.
		var result = new ArrayList<>(this.segments);
		result.addAll(suffix.segments);
		return new EditPath(result);
	}

	/**
	 * Always copies, so paths stay immutable and shared prefixes such as ROOT are never modified.
	 */
	private EditPath append(Segment segment) {
		var result = new ArrayList<>(this.segments);
		result.add(segment);
		return new EditPath(result);
	}

	/// Compact text rendering of the path.
	///
	/// @return compact path rendering
	public String displayValue() {
		// The empty path renders as "document", which is the same text as a path holding only
		// Member(DOCUMENT).
		if (this.segments.isEmpty())
			return Field.DOCUMENT.id();
		// Example: Member(CONTROLS), Entry("a"), Member(TEXT) renders "controls.[a].text".
		// Element(3) renders "[3]", the same as Entry("3").
		return this.segments.stream().map(segment -> switch (segment) {
			case Member member -> member.field().id();
			case Element element -> "[" + element.index() + "]";
			case Entry entry -> "[" + entry.key() + "]";
		}).collect(Collectors.joining("."));
	}
}
