package com.cytavo.control;

import com.cytavo.control.types.DataValue;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/// Per-value and per-document NBT heap and wire budgets for panels.
public final class PanelWireBudget {
	/**
	 * Variables get 1 MiB, diagnostics 512 KiB and a whole network root 2 MiB, each for both heap
	 * and wire.
	 */
	public static final ValueWireCost VARIABLE_LIMIT =
		new ValueWireCost(1024L * 1024L,1024L * 1024L);
	public static final ValueWireCost DIAGNOSTIC_LIMIT =
		new ValueWireCost(512L * 1024L,512L * 1024L);
	public static final ValueWireCost NETWORK_LIMIT =
		new ValueWireCost(2L * 1024L * 1024L,2L * 1024L * 1024L);
	/**
	 * Per-character heap is the difference between measured entries with a one-character name and
	 * an empty name.
	 */
	private static final long ASCII_ENTRY_BASE_HEAP =
		ValueWireCost.namedEntry("",0L,0L).heapBytes();
	private static final long ASCII_ENTRY_CHARACTER_HEAP =
		ValueWireCost.namedEntry("a",0L,0L).heapBytes() - ASCII_ENTRY_BASE_HEAP;
	/**
	 * There is one slot per control count 0..256. Access goes only through the synchronized
	 * runtimeEnvelope.
	 */
	private static final ValueWireCost[] RUNTIME_ENVELOPES = new ValueWireCost[257];

	static {
		// The largest layout, with 256 controls and full variable and diagnostic budgets, must fit
		// the network limit, or the class fails to initialize. Extra fields are not included here.
		ValueWireCost largest = runtimeEnvelope(256).plus(VARIABLE_LIMIT).plus(DIAGNOSTIC_LIMIT)
			.networkRoot();
		if (!largest.fits(NETWORK_LIMIT))
			throw new IllegalStateException("Panel runtime budgets exceed the NBT transport limits");
	}

	private PanelWireBudget() {
	}

	public static ValueWireCost valueEntries(Map<String,? extends DataValue> values) {
		ValueWireCost result = ValueWireCost.ZERO;
		for (Map.Entry<String,? extends DataValue> entry : values.entrySet())
			result = result.plus(valueEntry(entry.getKey(),entry.getValue()));
		return result;
	}

	/// The cost of one named value entry.
	public static ValueWireCost valueEntry(String name,DataValue value) {
		return ValueWireCost.namedEntry(name,value.wireHeapBytes(),value.wirePayloadBytes());
	}

	/// Exact NBT cost of an empty runtime state for the given control count,
	/// memoized for counts 0..256.
	public static synchronized ValueWireCost runtimeEnvelope(int controls) {
		if (controls < 0 || controls > 256)
			throw new IllegalArgumentException("Invalid runtime control count");
		ValueWireCost cached = RUNTIME_ENVELOPES[controls];
		if (cached != null) return cached;
		// The envelope is measured from a built compound rather than computed.
		CompoundTag root = new CompoundTag();
		root.put("globalvars",new CompoundTag());
		root.putInt("count",controls);
		for (int index = 0; index < controls; index++) {
			CompoundTag control = new CompoundTag();
			control.put("vars",new CompoundTag());
			control.put("problems",new CompoundTag());
			control.putLong("omittedProblems",0L);
			root.put("control" + index,control);
		}
		ValueWireCost measured = ValueWireCost.measure(root);
		RUNTIME_ENVELOPES[controls] = measured;
		return measured;
	}

	/// The tag representation for one retained diagnostic.
	public static CompoundTag problemTag(RuntimeProblem problem) {
		CompoundTag tag = new CompoundTag();
		tag.putString("node",problem.nodeId().toString());
		tag.putString("graph",problem.graph());
		tag.putString("event",problem.event());
		tag.putInt("receiver",problem.receiverIndex());
		tag.putString("code",problem.code().id());
		tag.putString("detail",problem.detail());
		return tag;
	}

	/// One `problem<index>` entry in the panel runtime state.
	public static ValueWireCost problemEntry(int index,RuntimeProblem problem) {
		// The index becomes part of the entry name, so its digits add to the cost.
		if (index < 0)
			throw new IllegalArgumentException("Negative runtime diagnostic index");
		return problemPayloadCost(problem).namedEntry("problem" + index);
	}

	/// The measured cost of one diagnostic's tag.
	public static ValueWireCost problemPayloadCost(RuntimeProblem problem) {
		return ValueWireCost.measure(problemTag(problem));
	}

	/// The exact structural and text cost of the keys problem0..count-1.
	public static ValueWireCost problemKeySeriesCost(int count) {
		return asciiKeySeriesCost("problem",count);
	}

	/// The exact structural and text cost of the keys var0..count-1.
	public static ValueWireCost customNameKeySeriesCost(int count) {
		return asciiKeySeriesCost("var",count);
	}

	private static ValueWireCost asciiKeySeriesCost(String prefix,int count) {
		if (count < 0)
			throw new IllegalArgumentException("Negative indexed entry count");
		// Example: "var" with count 12 gives 36 prefix characters plus 10 one-digit and 2
		// two-digit indices, 50 characters in all. Wire is 3*12+50 = 86, counting a type byte and
		// a two-byte name length per entry.
		long characters = (long)prefix.length() * count;
		// add the decimal digits of every index, one digit-length band at a time
		for (long begin = 0L,end = 10L,digits = 1L; begin < count;
			begin = end,end *= 10L,digits++)
			characters += (Math.min(count,end) - begin) * digits;
		return new ValueWireCost(
			ASCII_ENTRY_BASE_HEAP * count + ASCII_ENTRY_CHARACTER_HEAP * characters,
			3L * count + characters
		);
	}

	/// Measures control state entries other than variables, problems, and the
	/// omitted-problem count.
	public static ValueWireCost runtimeExtraFields(CompoundTag controlState) {
		ValueWireCost result = ValueWireCost.ZERO;
		for (Map.Entry<String,Tag> entry : controlState.entrySet()) {
			switch (entry.getKey()) {
				// These three keys are costed by their own budgets. Every other key is measured as
				// it stands.
				case "vars","problems","omittedProblems" -> {
				}
				default -> result = result.plus(
					ValueWireCost.measure(entry.getValue()).namedEntry(entry.getKey())
				);
			}
		}
		return result;
	}

	/// Rejects a runtime layout whose empty envelope and extra fields alone
	/// exceed the network limit.
	public static void requireRuntimeShape(int controls,ValueWireCost extraFields,EditPath path) {
		if (!runtimeEnvelope(controls).plus(extraFields).networkRoot().fits(NETWORK_LIMIT))
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,path,
				"Panel runtime field layout exceeds the NBT transport limits");
	}

	/// A complete variable bank is admitted only as one aggregate carrier.
	public static void requireVariables(ValueWireCost proposed,EditPath path) {
		if (!proposed.fits(VARIABLE_LIMIT))
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,path,
				"Panel runtime variables exceed their aggregate NBT heap or wire budget");
	}

	/// Runtime diagnostics are admitted as one aggregate carrier within their
	/// own budget.
	public static boolean acceptsDiagnostics(ValueWireCost proposed) {
		return proposed.fits(DIAGNOSTIC_LIMIT);
	}

	public static boolean runtimeFits(int controls,ValueWireCost variables,ValueWireCost diagnostics,
		ValueWireCost extraFields
	) {
		// Each aggregate must fit its own budget before the combined root is tested.
		return variables.fits(VARIABLE_LIMIT)
			&& diagnostics.fits(DIAGNOSTIC_LIMIT)
			&& runtimeEnvelope(controls).plus(variables).plus(diagnostics).plus(extraFields)
				.networkRoot().fits(NETWORK_LIMIT);
	}

	public static void requireRuntime(int controls,ValueWireCost variables,ValueWireCost diagnostics,
		ValueWireCost extraFields
	) {
		requireVariables(variables,EditPath.of(EditPath.Field.VARIABLES));
		if (!acceptsDiagnostics(diagnostics))
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.DOCUMENT),
				"Panel runtime diagnostics exceed their aggregate NBT heap or wire budget");
		if (!runtimeFits(controls,variables,diagnostics,extraFields))
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED,EditPath.of(EditPath.Field.DOCUMENT),
				"Panel runtime state exceeds the NBT transport limits");
	}

	/// Measures a tag and rejects it if it does not fit the network limit
	/// after the given prefix.
	public static ValueWireCost requireNetworkTag(CompoundTag tag,EditPath path,long prefixBytes) {
		ValueWireCost measured = ValueWireCost.measure(tag);
		requireNetworkCost(measured,path,prefixBytes);
		return measured;
	}

	/// Admit an already aggregated payload with the given prefix size.
	public static void requireNetworkCost(ValueWireCost payload,EditPath path,long prefixBytes) {
		if (!networkCostFits(payload,prefixBytes))
			throw new PanelFormatException(EditError.LIMIT_EXCEEDED, path,
				"Panel document exceeds the NBT heap quota or encoded payload limit");
	}

	/// Predict the NBT root admission without constructing an intermediate
	/// compound.
	public static boolean networkCostFits(ValueWireCost payload,long prefixBytes) {
		// The prefix counts against wire only, not heap.
		if (prefixBytes < 0L)
			throw new IllegalArgumentException("Negative panel payload prefix size");
		ValueWireCost root = payload.networkRoot();
		// The prefix is subtracted from the limit after it is checked, so it is never added to the
		// root size.
		return root.heapBytes() <= NETWORK_LIMIT.heapBytes()
			&& prefixBytes <= NETWORK_LIMIT.wireBytes()
			&& root.wireBytes() <= NETWORK_LIMIT.wireBytes() - prefixBytes;
	}
}
