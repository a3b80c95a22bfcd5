/*
 * Checks the IC10 editor's text buffer through its public calls only. Each test builds a buffer
 * from source text, moves the caret with point, horizontal, vertical or end, edits with insert,
 * newline, backspace, delete or tab, and reads the result back with source, lines, row, column,
 * caret and selection. The buffer keeps state between calls that the assertions depend on: the
 * caret and selection anchor, the column a vertical move aims for, and an undo history whose steps
 * are only visible through the order of undo and redo.
 */
package com.cytavo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The IC10 editor's text: rows, caret moves that never split a pair, edits and their undo steps. */
class IC10TextBufferTest {
	@Test
	void typingIsOneUndoStepAndANewlineKeepsTheRowsIndentAndDelimiter() {
		// The row delimiter here is "\r\n", so every newline the buffer inserts has to be "\r\n"
		// as well.
		IC10TextBuffer text = new IC10TextBuffer("  move r0 1\r\nyield");
		// This puts the caret at the end of row 0, caret 11, which the undo at the end of this
		// block must restore.
		text.end(false,false);
		// The new row copies row 0's two-space indent, so the letters typed next land at column 2.
		text.newline();
		for (char c : "add".toCharArray()) text.insert(String.valueOf(c),true);
		assertEquals("  move r0 1\r\n  add\r\nyield",text.source());
		assertEquals(List.of("  move r0 1","  add","yield"),text.lines());
		// Row 1 and column 5 come from the two indent spaces plus the three letters "add".
		assertEquals(1,text.row());
		assertEquals(5,text.column());

		// The three characters typed with true come back out as one step, and the indented row
		// stays.
		text.undo(false);
		assertEquals("  move r0 1\r\n  \r\nyield",text.source());
		// The second step removes the newline together with the indent it brought.
		text.undo(false);
		assertEquals("  move r0 1\r\nyield",text.source());
		assertEquals(11,text.caret());
		// undo(true) goes forward, so two calls replay both steps in their original order.
		text.undo(true);
		text.undo(true);
		assertEquals("  move r0 1\r\n  add\r\nyield",text.source());
		// Backspaces merge too, and an edit after an undo drops the redo state.
		text.backspace(false);
		// Both backspaces leave "  a", and the single undo below restores "add" in one step.
		text.backspace(false);
		text.undo(false);
		assertEquals("  move r0 1\r\n  add\r\nyield",text.source());
		// An insert made with false is a step of its own and does not merge with the earlier
		// typing.
		text.insert("!",false);
		// The new edit dropped the redo state, so this call leaves the text unchanged.
		text.undo(true);
		assertEquals("  move r0 1\r\n  add!\r\nyield",text.source());
		text.undo(false);
		text.undo(false);
		assertEquals("  move r0 1\r\n  \r\nyield",text.source());
	}

	@Test
	void theCaretNeverSplitsACrLfOrASurrogatePair() {
		// By index this is a=0, \r=1, \n=2, the surrogate pair at 3 and 4, and b=5.
		IC10TextBuffer text = new IC10TextBuffer("a\r\n\uD83D\uDE00b");
		text.point(0,1,false);
		// From caret 1, before the \r, one step right skips the whole "\r\n" and lands on 3.
		text.horizontal(1,false,false);
		assertEquals(3,text.caret());
		// From 3, one step skips both halves of the pair and lands on 5.
		text.horizontal(1,false,false);
		assertEquals(5,text.caret());
		text.horizontal(-1,true,false);
		assertEquals("\uD83D\uDE00",text.selection());
		text.horizontal(1,false,false);
		assertEquals(5,text.caret());
		// Row 1, column 0 is caret 3, so the backspace removes "\r\n" as a single unit.
		text.point(1,0,false);
		text.backspace(false);
		assertEquals("a\uD83D\uDE00b",text.source());
		// The delete removes both surrogate halves together, never just one of them.
		text.delete(false);
		assertEquals("ab",text.source());
		// A vertical move keeps the column it aimed for past a shorter row.
		IC10TextBuffer rows = new IC10TextBuffer("abcdef\nab\nabcdef");
		rows.point(0,5,false);
		rows.vertical(1,false);
		// Row 1 has only two characters, so the caret clamps to column 2 there.
		assertEquals(2,rows.column());
		rows.vertical(1,false);
		// The column aimed for was still 5, so row 2 gets it back.
		assertEquals(5,rows.column());
	}

	@Test
	void tabIndentsAndOutdentsTheSelectedRowsOnly() {
		IC10TextBuffer text = new IC10TextBuffer("a\n\tb\nc");
		text.point(0,0,false);
		// The selection ends at row 2, column 0, so row 2 is not counted as selected.
		text.point(2,0,true);
		text.tab(false);
		// Two spaces go in front of each selected row, even in front of row 1's existing tab.
		assertEquals("  a\n  \tb\nc",text.source());
		// The selection widens so that it covers the indented rows.
		assertEquals("  a\n  \tb\n",text.selection());
		text.tab(true);
		// The first outdent removes the two spaces. The second removes row 1's leading tab as one
		// indent, and row 0 has nothing left to remove.
		text.tab(true);
		assertEquals("a\nb\nc",text.source());
		// Without a selection Tab types two spaces, and word moves stop at whitespace.
		IC10TextBuffer line = new IC10TextBuffer("move r0 r1");
		// "move r0 r1" has r0 at index 5, so a word move from 0 skips "move" and the space after
		// it.
		line.horizontal(1,false,true);
		assertEquals(5,line.caret());
		line.tab(false);
		// After the Tab the caret is at 7. A word backspace removes the two new spaces and "move "
		// before them, which leaves "r0 r1".
		line.backspace(true);
		assertEquals("r0 r1",line.source());
	}
}
