package com.cytavo.control.ic10;

/**
 * A line's tokens are either whitespace runs or words, and their source() strings concatenate back
 * to the line.
 */
public sealed interface IC10Token {
	String source();

	/** A non-empty run of only literal spaces or only literal tabs.
	 *
	 * The original character and exact run length are retained instead of
	 * being converted to one canonical indent string. */
	record Whitespace(char character, int count) implements IC10Token {
		/** A run of spaces. */
		public Whitespace(int count) { this(' ', count); }
		public Whitespace {
			// The && binds tighter, so this rejects any character other than space or tab, and any
			// count below 1.
			if (character != ' ' && character != '\t' || count < 1)
				throw new IllegalArgumentException("IC10 whitespace must contain spaces or tabs");
		}

		@Override
		public String source() { return String.valueOf(character).repeat(count); }
	}

	/** Everything up to the next unquoted tab/space, or a comment marker or comment text. */
	record Word(String text) implements IC10Token {
		@Override
		public String source() { return text; }
	}
}
