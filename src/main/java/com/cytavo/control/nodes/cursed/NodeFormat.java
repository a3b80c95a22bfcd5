/*
 * Builds a text output from a user-supplied java.util.Formatter pattern. Each % specifier is
 * parsed with a regex and checked against limits. Each distinct argument index gets one "Input n"
 * port: a numeric port if any conversion using it is numeric, otherwise an any-typed port. The
 * pattern is rewritten so every conversion has its own explicit position, and the result is
 * rendered into a buffer capped at 16384 characters. Existing wiring on same-named ports is
 * carried over. Parse errors are stored and raised as a fault on each compute.
 */
package com.cytavo.control.nodes.cursed;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeConnection;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.PanelTagRead;
import com.cytavo.control.PortEdits;
import com.cytavo.control.ValueType;
import com.cytavo.control.nodes.Node;
import com.cytavo.control.types.DataValue;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;

public class NodeFormat extends Node {
	/**
	 * Groups: 1 explicit index, 2 flags (including '<'), 3 width, 4 precision with its dot, 5
	 * date/time prefix, 6 conversion character.
	 */
	private static final Pattern SPECIFIER = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(<]*)(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");
	public final OutputPort<DataValueString> result;

	/**
	 * capture reads the port once per compute, preserve snapshots the captured value and returns
	 * its restorer, and convert produces the Java object the conversion character needs.
	 */
	private sealed interface Argument permits NumericArgument, TextArgument {
		void capture();
		Runnable preserve();
		Object convert(char conversion);
	}

	private static final class NumericArgument implements Argument {
		private final InputPort<DataValueFloat> port;
		private float value;

		NumericArgument(InputPort<DataValueFloat> port) {
			this.port = port;
		}

		@Override
		public void capture() {
			value = port.read().value();
		}

		@Override
		public Runnable preserve() {
			float saved = value;
			return () -> value = saved;
		}

		@Override
		public Object convert(char conversion) {
			if (conversion == 's' || conversion == 'S') return Float.toString(value);
			// Formatter rejects floats for integer conversions, so the value is cast, which
			// truncates toward zero: 3.9 gives 3, and -3.9 gives -3.
			if ("doxX".indexOf(conversion) >= 0) return (long)value;
			return value;
		}
	}

	private static final class TextArgument implements Argument {
		private final InputPort<DataValue> port;
		private String value;

		TextArgument(InputPort<DataValue> port) {
			this.port = port;
		}

		@Override
		public void capture() {
			value = port.read().toString();
		}

		@Override
		public Runnable preserve() {
			String saved = value;
			return () -> value = saved;
		}

		@Override
		public Object convert(char conversion) {
			return value;
		}
	}

	/**
	 * start and end mark the specifier's span in the source, logicalInput is 0-based, and suffix
	 * is flags without '<', then width, precision and conversion.
	 */
	private record Conversion(
			int start,
			int end,
			int logicalInput,
			char type,
			String suffix
	) {}

	private record Binding(Argument argument, char type) {}

	private String format = "%s";
	/**
	 * The rewritten pattern that render actually uses; compiledSource holds the last source text
	 * compiled, so unchanged text does not mark saved state.
	 */
	private String normalizedFormat = "%s";
	private String compiledSource;
	/**
	 * Null while the format compiled; otherwise reported by compute.
	 */
	private FormatIssue invalidReason;

	private enum FormatReason {
		LENGTH,
		WIDTH,
		PRECISION,
		CONVERSION,
		COUNT,
		INDEX,
		REUSE,
		SYNTAX,
		FLAGS
	}

	private record FormatIssue(FormatReason reason, String token) {
		@Override
		public String toString() {
			return reason.name() + "=" + token;
		}
	}

	private static final class FormatFailure extends IllegalArgumentException {
		final FormatIssue issue;

		FormatFailure(FormatReason reason, String token) {
			issue = new FormatIssue(reason, token);
		}
	}

	private static final class BoundedText implements Appendable {
		private final StringBuilder text = new StringBuilder();

		private void reserve(int count) {
			// Written as a subtraction so that length plus count cannot overflow. With 16380
			// characters, appending 5 gives 5 > 4 and fails with token "16385".
			if (count > 16384 - text.length())
				throw new FormatFailure(FormatReason.LENGTH, Integer.toString(text.length() + count));
		}

		@Override
		public BoundedText append(CharSequence value) {
			CharSequence actual = value == null ? "null" : value;
			return append(actual, 0, actual.length());
		}

		@Override
		public BoundedText append(CharSequence value, int start, int end) {
			CharSequence actual = value == null ? "null" : value;
			reserve(end - start);
			text.append(actual, start, end);
			return this;
		}

		@Override
		public BoundedText append(char value) {
			reserve(1);
			text.append(value);
			return this;
		}

		@Override
		public String toString() {
			return text.toString();
		}
	}

	private static String render(String format, Object[] arguments) {
		BoundedText output = new BoundedText();
		try (Formatter formatter = new Formatter(output, Locale.ROOT)) {
			formatter.format(format, arguments);
		}
		return output.toString();
	}
	private List<Binding> bindings = List.of();
	private List<Argument> argumentOrder = List.of();

	public NodeFormat(float x, float y) {
		super(x, y);
		result = output("Output", ValueType.STRING, new DataValueString(""));
		editorElements = 1;
		updateFormat();
	}

	@Override
	public String type() {
		return "format";
	}

	public String format() {
		return format;
	}

	public NodeFormat setData(String format) {
		requireDetachedDefinition();
		this.format = Objects.requireNonNull(format);
		updateFormat();
		return this;
	}

	private void updateFormat() {
		// Old ports are collected by name before the reset so compile can copy their defaults and
		// wiring onto new ports of the same name.
		Map<String, NodeConnection<?>> previous = new HashMap<>();
		for (var port : inputs) previous.put(port.name, port);
		resetInputs();
		invalidReason = null;
		bindings = List.of();
		argumentOrder = List.of();
		try {
			compile(previous);
		} catch (FormatFailure failure) {
			invalidReason = failure.issue;
			// Inputs are reset again so ports created before the failure are dropped, leaving no
			// argument inputs.
			resetInputs();
		} catch (IllegalFormatException failure) {
			// Raised by the trial render at the end of compile, for example when a flag does not
			// suit its conversion.
			invalidReason = new FormatIssue(FormatReason.FLAGS, format);
			resetInputs();
		} catch (NumberFormatException | ArithmeticException failure) {
			// A digit run too large for an int, in either width or index, is reported as INDEX.
			invalidReason = new FormatIssue(FormatReason.INDEX, format);
			resetInputs();
		}
		// Every old port is disconnected; preserve has already re-created any wiring that still
		// fits.
		for (var port : previous.values()) PortEdits.disconnect(port);
		recalcSize();
		resetEvaluation();
		if (!format.equals(compiledSource))
			savedStateChanged();
		compiledSource = format;
	}

	// Rewrites every conversion with an explicit argument index so each one gets its own binding.
	private void compile(Map<String, NodeConnection<?>> previous) {
		// Source text is limited to 4096 characters.
		if (format.length() > 4096) throw new FormatFailure(FormatReason.LENGTH, Integer.toString(format.length()));
		List<Conversion> conversions = new ArrayList<>();
		// Sorted by logical index so inputs are created in ascending order. The value is true when
		// any conversion on that index is non-string.
		TreeMap<Integer, Boolean> numeric = new TreeMap<>();
		Matcher matcher = SPECIFIER.matcher(format);
		int ordinary = 0;
		int last = -1;
		int cursor = 0;
		// lookingAt demands a specifier exactly at the '%'. A trailing '%' or "% " fails with
		// SYNTAX and its position.
		while ((cursor = format.indexOf('%', cursor)) >= 0) {
			matcher.region(cursor, format.length());
			if (!matcher.lookingAt()) throw new FormatFailure(FormatReason.SYNTAX, Integer.toString(cursor));
			int start = cursor;
			cursor = matcher.end();
			char type = matcher.group(6).charAt(0);
			String flags = matcher.group(2);
			if (matcher.group(3) != null && Integer.parseInt(matcher.group(3)) > 4096)
				throw new FormatFailure(FormatReason.WIDTH, matcher.group(3));
			if (matcher.group(4) != null && Integer.parseInt(matcher.group(4).substring(1)) > 128)
				throw new FormatFailure(FormatReason.PRECISION, matcher.group(4));
			// %% and %n take no argument but still pass the width and precision checks. They are
			// copied verbatim when the text between conversions is copied.
			if (type == '%' || type == 'n') continue;
			// Date/time forms and conversions outside the list, such as c or b, are rejected.
			if (matcher.group(5) != null || "sSdoxXeEfgGaA".indexOf(type) < 0)
				throw new FormatFailure(FormatReason.CONVERSION, Character.toString(type));
			// Caps argument-taking conversions at 64.
			if (conversions.size() == 64) throw new FormatFailure(FormatReason.COUNT, Integer.toString(conversions.size() + 1));
			int logical;
			if (flags.indexOf('<') >= 0) {
				if (matcher.group(1) != null) throw new FormatFailure(FormatReason.REUSE, matcher.group());
				// A leading "%<s" has last still -1, so it fails below with INDEX "0".
				logical = last;
			} else {
				// Explicit indexes are 1-based and do not advance the implicit counter. "%2$s %s"
				// gives logical 1, then 0.
				if (matcher.group(1) != null) logical = Math.subtractExact(Integer.parseInt(matcher.group(1)), 1);
				else logical = ordinary++;
			}
			// "%0$s" becomes -1 and is rejected with token "0".
			if (logical < 0) throw new FormatFailure(FormatReason.INDEX, Integer.toString(logical + 1));
			last = logical;
			// An index used by both %s and %d becomes numeric, and its %s then shows
			// Float.toString.
			numeric.merge(logical, type != 's' && type != 'S', Boolean::logicalOr);
			String suffix = flags.replace("<", "")
					+ (matcher.group(3) == null ? "" : matcher.group(3))
					+ (matcher.group(4) == null ? "" : matcher.group(4))
					+ type;
			conversions.add(new Conversion(start, cursor, logical, type, suffix));
		}
		Map<Integer, Argument> arguments = new HashMap<>();
		for (var entry : numeric.entrySet()) {
			// Names follow the 1-based logical index, and gaps are allowed: "%3$s" creates only
			// "Input 3".
			String name = "Input " + (entry.getKey()+1);
			var old = previous.get(name);
			if (entry.getValue()) {
				var port = input(name, ValueType.NUMBER, new DataValueFloat(0f));
				preserve(port, old);
				arguments.put(entry.getKey(), new NumericArgument(port));
			} else {
				var port = input(name, ValueType.ANY, new DataValueString(""));
				preserve(port, old);
				arguments.put(entry.getKey(), new TextArgument(port));
			}
		}
		argumentOrder = numeric.keySet().stream().map(arguments::get).toList();
		List<Binding> result = new ArrayList<>();
		StringBuilder normalized = new StringBuilder();
		cursor = 0;
		for (var conversion : conversions) {
			// Each conversion gets a fresh position, so "%s %<d" becomes "%1$s %2$d" with both
			// bindings sharing one argument.
			normalized.append(format, cursor, conversion.start())
					.append('%')
					.append(result.size() + 1)
					.append('$')
					.append(conversion.suffix());
			cursor = conversion.end();
			result.add(new Binding(arguments.get(conversion.logicalInput()), conversion.type()));
		}
		normalizedFormat = normalized.append(format, cursor, format.length()).toString();
		bindings = List.copyOf(result);
		// A trial render with placeholders of the right Java types surfaces flag and conversion
		// mismatches here rather than in compute.
		Object[] examples = new Object[bindings.size()];
		for (int i = 0; i < examples.length; i++) {
			char conversion = bindings.get(i).type();
			if (conversion == 's' || conversion == 'S') examples[i] = "";
			else if ("doxX".indexOf(conversion) >= 0) examples[i] = 0L;
			else examples[i] = 0f;
		}
		render(normalizedFormat, examples);
	}

	private static void preserve(InputPort<?> port, NodeConnection<?> previous) {
		// Carries over only a port of the same type. The default is copied, then the link is
		// restored only if the source output still exists and its type is accepted.
		if (previous == null || previous.type != port.type) return;
		PortEdits.setDefault(port, previous.defaultValue());
		if (previous.sourceNode() == null
				|| previous.sourceIndex() < 0
				|| previous.sourceIndex() >= previous.sourceNode().outputs.size()
				|| !port.valueType.accepts(previous.sourceNode().outputs.get(previous.sourceIndex()).valueType)) return;
		PortEdits.connect(port, previous.sourceNode(), previous.sourceIndex(), previous.drawsLine());
	}

	@Override
	protected Runnable preserveEventBinding() {
		// Snapshots every argument's captured value; the returned runnable puts them all back.
		List<Runnable> saved = new ArrayList<>(argumentOrder.size());
		for (var argument : argumentOrder) saved.add(argument.preserve());
		return () -> saved.forEach(Runnable::run);
	}

	@Override
	protected void compute() {
		if (invalidReason != null)
			throw fault(ControlProblem.INVALID_FORMAT, invalidReason.toString());
		Object[] arguments = new Object[bindings.size()];
		try {
			// All arguments are captured before converting, so an argument bound to several
			// conversions reads its port once.
			for (var argument : argumentOrder) argument.capture();
			for (int i = 0; i < arguments.length; i++) {
				var binding = bindings.get(i);
				arguments[i] = binding.argument().convert(binding.type());
			}
			String result = render(normalizedFormat, arguments);
			this.result.publish(new DataValueString(result));
		} catch (FormatFailure failure) {
			throw fault(ControlProblem.INVALID_FORMAT, failure.issue.toString());
		} catch (IllegalFormatException failure) {
			throw fault(ControlProblem.INVALID_FORMAT, "FLAGS=" + format);
		}
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag, NodeSystem system) {
		tag.putString("format", format);
		return super.writeToNBT(tag, system);
	}

	@Override
	public void readFromNBT(CompoundTag tag, NodeSystem system) {
		requireDetachedDefinition();
		// Text above 4096 characters still loads but compiles to a LENGTH issue. The ports are
		// rebuilt before super.readFromNBT runs.
		format = PanelTagRead.text(tag, "format", 16384);
		updateFormat();
		super.readFromNBT(tag, system);
	}
}
