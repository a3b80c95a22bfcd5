/*
 * Holds one IC10 program's source text, its tokenized lines and the IC10State that runs them, and
 * persists both through NBT. The source is split into lines and tokenized by `parseLine`; those
 * token lists are what `instructions()` exposes. Replacing the source or resetting builds a fresh
 * IC10State that first takes over the old state's budget, and reading NBT does the same with a
 * deserialized state. `update()` brackets one state step so that any saved-state changes during it
 * collapse into a single block-entity change notice afterwards. Input comes from the stored
 * composite unless `update(port)` supplied a graph port for that step.
 */
package com.cytavo.control.ic10;

import com.cytavo.control.BudgetedState;
import com.cytavo.control.EditError;
import com.cytavo.control.EditPath;
import com.cytavo.control.EndpointRefusalException;
import com.cytavo.control.InputPort;
import com.cytavo.control.PanelFormatException;
import com.cytavo.control.PanelStateLedger;
import com.cytavo.control.ValueWireCost;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueComposite;
import com.cytavo.control.types.DataValueString;
import com.cytavo.data.CursedMachineData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Implements the budget contract by delegating `runtimeStateCost` and `bindStateLedger` to
 * whichever state is current.
 */
public final class IC10Program implements BudgetedState {
	/**
	 * Used by the single-argument constructor; each line of the text becomes one entry of
	 * `instructions`.
	 */
	public static final String DEFAULT_SOURCE = """
			alias timer r0
			alias on r1
			
			# reset variables
			move timer 0
			move on 0
			
			Loop:
			  # check if timer equals 3
			  seq on timer 3
			  s "signal" on
			
			  # adds timer 1 and modulo by 4
			  # (1mod4=1, 2mod4=2, 3mod4=3, 4mod4=0, 5mod4=1, 6mod4=2...)
			  add timer timer 1
			  mod timer timer 4
			
			  # 1 second = 2 stationeers ticks
			  yield
			  yield
			  j Loop""";

	public static final int DEFAULT_MAX_REGISTER = 64;

	public static final int DEFAULT_STACK_SIZE = 512;

	/**
	 * Bundles the text, the tokens and the byte length so parsing, which can throw, finishes
	 * before any field is changed.
	 */
	private record Source(String text, List<List<IC10Token>> instructions, int bytes) {
	}

	public final IC10Host host;
	public final int maxRegister;
	public final int stackSize;

	private List<List<IC10Token>> instructions = List.of();
	private String source = "";
	private int sourceBytes;
	private DataValueComposite input = new DataValueComposite();
	private IC10State state;
	/**
	 * Non-null only while `update(port)` runs.
	 */
	private InputPort<DataValueComposite> graphInput;
	private BlockEntity savedOwner;
	/**
	 * Together with `savedMutation`, this defers change notices raised during `update()` until the
	 * step ends.
	 */
	private boolean evaluating;
	private boolean savedMutation;

	public IC10Program(IC10Host host) {
		this(host, DEFAULT_SOURCE);
	}

	public IC10Program(IC10Host host, String source) {
		this(host, source, CursedMachineData.IC10_MAX_REGISTER_INDEX.get(), CursedMachineData.IC10_MAX_STACK_SIZE.get());
	}

	public IC10Program(IC10Host host, String source, int maxRegister, int stackSize) {
		// Limits are checked before anything is assigned, so an invalid program is never partly
		// built.
		if (maxRegister < 0 || stackSize < 1) throw new PanelFormatException("Invalid IC10 limits");
		this.host = host;
		this.maxRegister = maxRegister;
		this.stackSize = stackSize;
		// On this first call the `state` field is still null when its budget is handed to the
		// replacement state.
		replaceSource(source);
	}

	/** NBT of a freshly constructed program's state. */
	public static CompoundTag initialStateTag() {
		return IC10State.initialTag();
	}

	public List<List<IC10Token>> instructions() {
		return instructions;
	}

	public IC10State state() {
		return state;
	}

	public DataValueComposite input() {
		return input;
	}

	public void setInput(DataValueComposite input) {
		this.input = input;
	}

	public String source() {
		return source;
	}

	public int sourceLength() {
		return source.length();
	}

	public int sourceByteLength() {
		return sourceBytes;
	}

	/** Direct replacement is permitted only while the program's state has no
	 * panel state ledger bound. */
	public void setSource(String replacement) {
		requireDetachedConfiguration();
		// Computed before replacing, since afterwards the state is always initial; setting the
		// same text on an initial state raises no change notice.
		boolean changed = !source.equals(replacement) || !state.isInitial();
		replaceSource(replacement);
		if (changed) savedStateChanged();
	}

	private void requireDetachedConfiguration() {
		// When a ledger is bound, configuration changes must go through panel definitions instead.
		if (state.hasStateLedger())
			throw new IllegalStateException("Managed program configuration is replaced through validated panel definitions");
	}

	private static Source parseSource(String source) {
		// Also enforces the source size limits, so oversize text fails before it is tokenized.
		int bytes = IC10Source.byteLength(source);
		var lines = new ArrayList<List<IC10Token>>();
		// CRLF, CR and LF all count as line breaks, and the -1 limit keeps trailing empty lines,
		// so "a\n" gives ["a", ""] and the line count matches the text.
		for (String line : source.split("\r\n|\r|\n", -1)) lines.add(parseLine(line));
		return new Source(source, List.copyOf(lines), bytes);
	}

	/** Callers check the replacement state's budget before installing. */
	private void installSource(Source replacement) {
		source = replacement.text();
		instructions = replacement.instructions();
		sourceBytes = replacement.bytes();
	}

	/**
	 * Parsing and the budget transfer both happen before anything is installed, so if either
	 * throws, the old source and state remain in place.
	 */
	private void replaceSource(String replacement) {
		Source parsed = parseSource(replacement);
		IC10State replacementState = new IC10State(this);
		replacementState.replaceBudgetFrom(state);
		installSource(parsed);
		state = replacementState;
	}

	/**
	 * Keeps the source and swaps in a fresh state, carrying over the budget the same way
	 * `replaceSource` does.
	 */
	public void reset() {
		boolean changed = !state.isInitial();
		IC10State replacement = new IC10State(this);
		replacement.replaceBudgetFrom(state);
		state = replacement;
		if (changed) savedStateChanged();
	}

	public void bindOwner(BlockEntity owner) {
		// The host's ledger is bound only when there is an owner; a null owner binds null.
		state.bindStateLedger(owner == null ? null : host.stateLedger());
		savedOwner = owner;
	}

	@Override
	public ValueWireCost runtimeStateCost() {
		return state.runtimeStateCost();
	}

	@Override
	public void bindStateLedger(@Nullable PanelStateLedger ledger) {
		state.bindStateLedger(ledger);
	}

	public void update() {
		evaluating = true;
		savedMutation = false;
		// The finally block sends the deferred notice even when the state step throws.
		try {
			state.update();
		} finally {
			evaluating = false;
			if (savedMutation) markSavedOwner();
			savedMutation = false;
		}
	}

	void savedStateChanged() {
		// During `update()` this only records the change; outside it, the owner is notified at
		// once.
		if (evaluating) savedMutation = true;
		else markSavedOwner();
	}

	private void markSavedOwner() {
		// With no owner bound, changes are not reported anywhere.
		if (savedOwner != null) savedOwner.getLevel().blockEntityChanged(savedOwner.getBlockPos());
	}

	/** Run one update that reads its inputs from the given graph port. */
	public void update(InputPort<DataValueComposite> graphInput) {
		this.graphInput = graphInput;
		try {
			update();
		} finally {
			this.graphInput = null;
		}
	}

	/** The named input, or an empty string when it is absent. */
	public DataValue input(String key) {
		// A graph port is read fresh on every call, not once per update.
		DataValueComposite value = graphInput == null ? input : graphInput.readFresh();
		return value.find(key).orElseGet(() -> new DataValueString(""));
	}

	/** Persists the compressed source and the machine state. Panel input is not saved. */
	public CompoundTag writeToNBT(CompoundTag tag) {
		tag.putByteArray("compressed", IC10Source.encode(source));
		tag.put("state", state.serialize());
		return tag;
	}

	public void readFromNBT(CompoundTag tag) {
		// Follows the same order as `replaceSource`: decode, parse, deserialize and transfer the
		// budget, and only then install. Any failure leaves the current program untouched, and a
		// budget refusal becomes a LIMIT_EXCEEDED format error.
		requireDetachedConfiguration();
		Source replacement = parseSource(IC10Source.decode(tag.getByteArray("compressed")
				.orElseThrow(() -> new PanelFormatException("Missing compressed IC10 source"))));
		IC10State replacementState = new IC10State(this);
		replacementState.deserialize(tag.getCompound("state")
				.orElseThrow(() -> new PanelFormatException("Missing IC10 state")));
		try {
			replacementState.replaceBudgetFrom(state);
		} catch (EndpointRefusalException refusal) {
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED, EditPath.of(EditPath.Field.PROGRAM),
					"Saved IC10 state exceeds the panel runtime byte limit", refusal);
		}
		installSource(replacement);
		state = replacementState;
	}

	/**
	 * Concatenating the tokens' `source()` reproduces the line exactly. For example, `  add r0 "a
	 * b" # hi` gives Whitespace(' ',2), "add", a space, "r0", a space, "\"a b\"", a space, "#" and
	 * " hi". A `#` starts a comment only at the start of a token, so "a#b" stays one word.
	 */
	public static List<IC10Token> parseLine(String source) {
		var tokens = new ArrayList<IC10Token>();
		int cursor = 0;
		while (cursor < source.length()) {
			int begin = cursor;
			if (source.charAt(cursor) == ' ' || source.charAt(cursor) == '\t') {
				char character = source.charAt(cursor);
				while (cursor < source.length() && source.charAt(cursor) == character) cursor++;
				// A run holds only one kind of character, so a space followed by a tab yields two
				// Whitespace tokens.
				tokens.add(new IC10Token.Whitespace(character, cursor - begin));
				continue;
			}
			if (source.charAt(cursor) == '#') {
				tokens.add(new IC10Token.Word("#"));
				// The comment text, with its leading spaces, becomes a separate word; it is
				// omitted when `#` ends the line.
				if (cursor + 1 < source.length()) tokens.add(new IC10Token.Word(source.substring(cursor + 1)));
				break;
			}
			boolean quoted = false;
			while (cursor < source.length()) {
				char character = source.charAt(cursor);
				// A backslash escapes the next character only inside quotes, so `\"` does not
				// close the quote; an unterminated quote runs to the end of the line.
				if (quoted && character == '\\' && cursor + 1 < source.length()) { cursor += 2; continue; }
				if (character == '"') quoted = !quoted;
				if ((character == ' ' || character == '\t') && !quoted) break;
				cursor++;
			}
			tokens.add(new IC10Token.Word(source.substring(begin, cursor)));
		}
		return List.copyOf(tokens);
	}
}
