/*
 * Holds editable source text together with a caret, an optional selection anchor and a linear
 * undo/redo history. Edits all funnel through replace, which records an Edit, may fold it into the
 * previous typed Edit, rewrites the text and clears the cached row index. Undo and redo replay
 * Edits from the same history list. Rows are rebuilt lazily from the text when a row or column is
 * next needed. Caret results are passed through boundary so a caret never splits a surrogate pair
 * or a CRLF.
 */
package com.cytavo.client.gui;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/// Text state for a code editor.
///
/// It also owns row indexing, caret movement, editing, and the edit history.
///
/// Offsets, caret positions, and selection endpoints are Java UTF-16 string
/// indices. Movement and deletion preserve surrogate pairs and CRLF pairs.

final class IC10TextBuffer {
	/**
	 * The only copy of the text. Each change to it goes through replace or undo, and both clear
	 * the row cache and bump revision.
	 */
	private final StringBuilder text;

	/**
	 * One undo step. At start, removed was swapped for inserted. before and anchorBefore restore
	 * the caret and selection on undo, and after places the caret on redo. start, removed,
	 * inserted and after stay mutable so typing merges can grow the step.
	 */
	private static final class Edit {
		int start;
		String removed, inserted;
		final int before, anchorBefore;
		int after;
		Edit(int start, String removed, String inserted, int before, int anchorBefore, int after) {
			this.start = start;
			this.removed = removed;
			this.inserted = inserted;
			this.before = before;
			this.anchorBefore = anchorBefore;
			this.after = after;
		}

	}

	private final List<Edit> history = new ArrayList<>();
	/**
	 * Count of applied edits. Entries from this index on are redo states.
	 */
	private int historyPosition;
	private int caret;
	/**
	 * -1 means no selection. An anchor equal to the caret also counts as no selection.
	 */
	private int anchor = -1;
	/**
	 * Column that vertical moves aim for. It is left untouched by vertical moves, so passing
	 * through a short row and back returns to the wider column.
	 */
	private int desiredColumn;
	/**
	 * True when the last change was plain typing with no line break, so the next typed edit may
	 * join its undo step.
	 */
	private boolean mergeTyping;
	/**
	 * null means the cached rows and offsets are stale and must be rebuilt.
	 */
	private List<String> lines;
	private int[]
			lineStarts,
			lineEnds;
	private int revision;

	IC10TextBuffer(String source) {
		this.text = new StringBuilder(source);
	}

	String source() {
		return text.toString();
	}

	int caret() {
		return caret;
	}

	int anchor() {
		return anchor;
	}

	int revision() {
		return revision;
	}

	boolean hasSelection() {
		return anchor >= 0 && anchor != caret;
	}

	int selectionStart() {
		return hasSelection() ? Math.min(anchor, caret) : caret;
	}

	int selectionEnd() {
		return hasSelection() ? Math.max(anchor, caret) : caret;
	}

	String selection() {
		return text.substring(selectionStart(), selectionEnd());
	}

	/**
	 * Splits on LF, CR and CRLF. For example, "a\r\nb" gives rows "a" and "b", with lineStarts
	 * [0,3] and lineEnds [1,4]. Delimiters belong to no row.
	 */
	private void indexLines() {
		if (lines != null) return;
		var rows = new ArrayList<String>();
		var starts = new IntArrayList();
		var ends = new IntArrayList();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\r' && c != '\n') continue;
			starts.add(start); ends.add(i); rows.add(text.substring(start, i));
			// Skips the LF of a CRLF so the pair ends just one row.
			if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
			start = i + 1;
		}
		// The last row is always added. Empty text therefore yields one empty row, and a trailing
		// newline yields an empty final row.
		starts.add(start); ends.add(text.length()); rows.add(text.substring(start));
		lineStarts = starts.toIntArray();
		lineEnds = ends.toIntArray();
		lines = List.copyOf(rows);
	}

	List<String> lines() {
		indexLines();
		return lines;
	}

	private int rowAt(int position) {
		indexLines();
		int row = Arrays.binarySearch(lineStarts, position);
		// A miss returns -(insertionPoint)-1, so -row-2 is the row that starts before position.
		// With starts [0,3], position 2 returns -2, which maps to row 0.
		return row >= 0 ? row : -row - 2;
	}

	int row() {
		return rowAt(caret);
	}

	int column() {
		return caret - lineStart(caret);
	}

	int offset(int row, int column) {
		indexLines();
		// Out-of-range rows and columns are clamped, so a column past a row's end lands on that
		// row's end.
		row = Math.clamp(row, 0, lines.size() - 1);
		int result = lineStarts[row] + Math.clamp(column, 0, lineEnds[row] - lineStarts[row]);
		return boundary(result, 1);
	}

	void point(int row, int column, boolean selecting) {
		move(offset(row, column), selecting, false);
	}

	void selectAll() {
		anchor = 0;
		caret = text.length();
		desiredColumn = column();
		mergeTyping = false;
	}

	void horizontal(int direction, boolean selecting, boolean word) {
		int next = caret;
		if (!selecting && hasSelection()) {
			next = direction < 0 ? selectionStart(): selectionEnd();
		} else if (word) {
			// Use the same whitespace boundary model for movement and deletion.
			if (direction < 0) while (next > 0 && Character.isWhitespace(text.charAt(next - 1))) next--;
			while (direction < 0 && next > 0 && !Character.isWhitespace(text.charAt(next - 1))) next--;
			while (direction >= 0 && next < text.length() && !Character.isWhitespace(text.charAt(next))) next++;
			while (direction >= 0 && next < text.length() && Character.isWhitespace(text.charAt(next))) next++;
		} else if (direction < 0 && next > 0) {
			// Steps over a whole surrogate pair rather than one char.
			next = Character.offsetByCodePoints(text, next, -1);
		} else if (direction > 0 && next < text.length()) {
			next = Character.offsetByCodePoints(text, next, 1);
		}
		// Passing the movement direction lets boundary push the caret past a CRLF the way it was
		// moving.
		move(boundary(next, direction), selecting, false);
	}

	void vertical(int direction, boolean selecting) {
		// preserveColumn is true, so desiredColumn survives the move onto rows of any length.
		move(offset(row() + direction, desiredColumn), selecting, true);
	}

	void home(boolean selecting, boolean document) {
		move(document ? 0 : lineStart(caret), selecting, false);
	}

	void end(boolean selecting, boolean document) {
		move(document ? text.length() : lineEnd(caret), selecting, false);
	}

	private int boundary(int position, int direction) {
		// Caret positions must never sit between a surrogate pair or CR/LF pair.
		if (position <= 0 || position >= text.length()) return position;
		char before = text.charAt(position - 1);
		char after = text.charAt(position);
		if (before == '\r' && after == '\n' || Character.isHighSurrogate(before) && Character.isLowSurrogate(after))
			return position + (direction < 0 ? -1 : 1);
		return position;
	}

	private void move(int next, boolean selecting, boolean preserveColumn) {
		if (selecting) {
			// The anchor is fixed on the first selecting move and kept while the selection grows.
			if (anchor < 0) anchor = caret;
		} else
			anchor = -1;
		// The nudge direction comes from comparing the target with the current caret.
		caret = boundary(Math.clamp(next, 0, text.length()), next < caret ? -1 : 1);
		if (!preserveColumn) desiredColumn = column();
		mergeTyping = false;
	}

	void insert(String value, boolean typing) {
		replace(selectionStart(), selectionEnd(), value, typing);
	}

	void newline() {
		int position = selectionStart();
		int start = lineStart(position);
		// The leading spaces and tabs of the current row are copied onto the new row as
		// indentation.
		int end = start;
		while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
		int row = rowAt(position);
		// Reuses the current row's own delimiter. The last row has none, so it takes the previous
		// row's delimiter, and a single-row text falls back to "\n".
		String delimiter = row + 1 < lineStarts.length
				? text.substring(lineEnds[row], lineStarts[row + 1])
				: row > 0
				? text.substring(lineEnds[row - 1], lineStarts[row])
				: "\n";
		insert(delimiter + text.substring(start, end), false);
	}

	void tab(boolean reverse) {
		if (!hasSelection() && !reverse) {
			// Passed as typing, so consecutive Tab presses can merge into one undo step.
			insert("  ", true);
			return;
		}
		// Tab and Shift+Tab operate on whole lines, like a normal editor. Preserve
		// each line's delimiter.
		int start = lineStart(selectionStart());
		int end = selectionEnd();
		String selected = text.substring(start, end);
		var replacement = new StringBuilder();
		int begin = 0;
		// Runs to length inclusive so the last row, which has no delimiter, is still handled.
		for (int i = 0; i <= selected.length(); i++) {
			if (i < selected.length() && selected.charAt(i) != '\r' && selected.charAt(i) != '\n') continue;
			// Selection ends immediately after a delimiter; do not indent the
			// empty line that follows it.
			if (i == selected.length() && begin == i && i > 0) break;
			int content = begin;
			if (reverse) {
				// Remove at most one complete indentation unit: a tab, or two
				// spaces. This matches the fixed two-space Tab insertion above.
				if (content < i && selected.charAt(content) == '\t') {
					content++;
				} else {
					// Removes at most two spaces, so "   x" becomes " x".
					for (int spaces = 0; spaces < 2 && content < i && selected.charAt(content) == ' '; spaces++)
						content++;
				}
			} else {
				replacement.append("  ");
			}
			replacement.append(selected, content, i);
			if (i == selected.length()) break;
			int next = i + 1;
			// Preserve CRLF or LF exactly.
			if (selected.charAt(i) == '\r' && next < selected.length() && selected.charAt(next) == '\n') next++;
			replacement.append(selected, i, next);
			begin = next;
			// Set to next - 1 because the loop's i++ moves it onto next.
			i = next - 1;
		}
		replace(start, end, replacement.toString(), false);
		// replace leaves the caret after the new text, and this anchor keeps the reindented rows
		// selected.
		anchor = boundary(Math.min(start, text.length()), -1);
	}

	void backspace(boolean word) {
		if (hasSelection()) {
			insert("", false);
			return;
		}
		if (caret == 0) return;
		int start = caret;
		if (word) {
			while (start > 0 && Character.isWhitespace(text.charAt(start - 1))) start--;
			while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) start--;
		} else
			start = Character.offsetByCodePoints(text, caret, -1);
		// Moving backward keeps the start from splitting a CRLF or surrogate pair.
		replace(boundary(start, -1), caret, "", true);
	}

	void delete(boolean word) {
		if (hasSelection()) {
			insert("", false);
			return;
		}
		if (caret == text.length()) return;
		int end = caret;
		if (word) {
			while (end < text.length() && Character.isWhitespace(text.charAt(end))) end++;
			while (end < text.length() && !Character.isWhitespace(text.charAt(end))) end++;
		} else
			end = Character.offsetByCodePoints(text, caret, 1);
		replace(caret, boundary(end, 1), "", false);
	}

	private void replace(int start, int end, String inserted, boolean typing) {
		String removed = text.substring(start, end);
		// A change that alters nothing leaves the history and the redo states untouched.
		if (removed.equals(inserted)) return;
		// Branching after undo discards redo states.
		if (historyPosition < history.size())
			history.subList(historyPosition, history.size()).clear();
		// Records the caret and anchor from before the change, so undo can restore both.
		Edit edit = new Edit(start, removed, inserted, caret, anchor, start + inserted.length());
		if (typing && mergeTyping && !history.isEmpty() && !hasSelection()) {
			Edit previous = history.getLast();
			// Merge consecutive typed insertions or deletions into one undo step.
			if (previous.after == caret && previous.removed.isEmpty() && removed.isEmpty() && previous.start + previous.inserted.length() == start) {
				previous.inserted += inserted;
				previous.after = edit.after;
				edit = null;
			} else if (previous.after == caret && previous.inserted.isEmpty() && inserted.isEmpty() && end == previous.start) {
				previous.removed = removed + previous.removed;
				previous.start = start;
				previous.after = start;
				edit = null;
			}
		}
		if (edit != null) history.add(edit);
		text.replace(start, end, inserted);
		lines = null;
		caret = boundary(start + inserted.length(), inserted.isEmpty() ? -1 : 1);
		// Whichever Edit is last, new or merged, gets the caret position after boundary.
		history.getLast().after = caret;
		anchor = -1;
		desiredColumn = column();
		revision++;
		historyPosition = history.size();
		// A newline ends typing merge, so the next edit opens its own undo step.
		mergeTyping = typing
				&& inserted.indexOf('\n') < 0 && removed.indexOf('\n') < 0
				&& inserted.indexOf('\r') < 0 && removed.indexOf('\r') < 0;
	}

	void undo(boolean redo) {
		// Does nothing when there is no step to undo or redo.
		if (redo && historyPosition == history.size() || !redo && historyPosition == 0) return;
		Edit edit = history.get(redo ? historyPosition++ : --historyPosition);
		// Redo swaps removed for inserted and undo does the reverse, each over the span the other
		// left behind.
		text.replace(edit.start, edit.start + (redo ? edit.removed : edit.inserted).length(), redo ? edit.inserted : edit.removed);
		lines = null;
		caret = redo ? edit.after : edit.before;
		anchor = redo ? -1 : edit.anchorBefore;
		desiredColumn = column();
		revision++;
		mergeTyping = false;
	}

	private int lineStart(int position) {
		int row = rowAt(position);
		return lineStarts[row];
	}

	private int lineEnd(int position) {
		int row = rowAt(position);
		return lineEnds[row];
	}
}
