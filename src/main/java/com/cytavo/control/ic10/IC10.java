/*
 * Builds, once in a static initializer, an unmodifiable ordered map from instruction name to
 * IC10Instruction. Each entry holds its argument list, a one-line help text and an IC10Function
 * that acts on an IC10State through decoded ScriptArguments. Most entries come from small helpers
 * that wrap a plain double, long or boolean operation. binary and unary write a number to the
 * destination register, compare and zeroCompare reuse them to write 1 or 0, and branches registers
 * both a plain form and an "al" linking form. Flow instructions change state.line, pauses set
 * state.yield, and panel instructions act through state.node.host.
 */
package com.cytavo.control.ic10;

import com.cytavo.control.nodes.cursed.NodeBulkQuery.CombineMethod;
import com.cytavo.control.types.DataValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoublePredicate;
import java.util.function.DoubleUnaryOperator;
import java.util.stream.DoubleStream;

/**
 * The IC10 instruction table: each instruction's argument schema, its help lines and what it does
 * to the running state. Instructions that jump set the next line; labels and defines resolve to
 * line numbers and constants before a program runs.
 */
public final class IC10 {
	/**
	 * The class holds only static data and helpers and is never instantiated.
	 */
	private IC10() {}

	/**
	 * How an argument token is decoded: REGISTER names a writable register, NAME is taken as
	 * written, and the rest resolve through defines, aliases and registers to a value of that
	 * kind.
	 */
	public enum IC10Type { REGISTER, NAME, NUMBER, INTEGER, STRING, ANY }

	public record IC10Argument(String name,IC10Type type) {}

	@FunctionalInterface
	public interface IC10Function {
		/**
		 * Runs one instruction with its arguments already decoded. Effects land in registers,
		 * state.line, state.yield or the host, never in a return value.
		 */
		void accept(IC10State state,ScriptArguments args);
	}

	public static final class IC10Instruction {
		public final List<IC10Argument> args;
		/**
		 * English help, one entry per line; translations use the line index.
		 */
		public final List<String> desc;
		public final IC10Function function;

		private IC10Instruction(List<IC10Argument> args,List<String> desc,IC10Function function) {
			// Both lists are kept as unmodifiable copies, so an instruction cannot change after it
			// is built.
			this.args = List.copyOf(args);
			this.desc = List.copyOf(desc);
			this.function = function;
		}
	}

	/**
	 * Handled when the program compiles, so it is not in the table; editors show it alongside.
	 */
	public static final IC10Instruction define = new IC10Instruction(
			List.of(new IC10Argument("name",IC10Type.NAME),new IC10Argument("value",IC10Type.ANY)),
			List.of("Names a constant for the whole program."),(state,args) -> {});

	/**
	 * Keeps the insertion order of the static block, so iterating lists instructions grouped as
	 * they are registered.
	 */
	public static final Map<String,IC10Instruction> instructions;

	static {
		// Table rejects duplicate names, so generated branch names such as beqal must not collide
		// with any hand-written entry.
		Table table = new Table();
		//region values and registers
		table.add("alias","Names a register for the whole program; applied when the program compiles.",
				(state,args) -> {},arg("name",IC10Type.NAME),arg("register",IC10Type.REGISTER));
		// move stores the value unchanged, so text stays text; arithmetic instead passes its
		// result through number().
		table.add("move","Copies a value into a register.",
				(state,args) -> state.setRegister(args.register(0),args.value(1)),dest(),arg("value",IC10Type.ANY));
		table.add("rand","Puts a random number from 0 up to 1 into a register.",
				(state,args) -> state.setRegister(args.register(0),ScriptValue.decimal(state.node.host.random())),dest());
		//endregion
		//region arithmetic
		binary(table,"add","Adds b to a.",Double::sum);
		binary(table,"sub","Subtracts b from a.",(a,b) -> a - b);
		binary(table,"mul","Multiplies a by b.",(a,b) -> a * b);
		binary(table,"div","Divides a by b.",(a,b) -> a / b);
		// Floored modulo: mod -7 3 gives -7 - 3 * floor(-2.33) = -7 + 9 = 2, where Java's % would
		// give -1.
		binary(table,"mod","The remainder of a divided by b, taking the sign of b.",(a,b) -> a - b * Math.floor(a / b));
		binary(table,"pow","a raised to the power b.",Math::pow);
		binary(table,"max","The greater of a and b.",Math::max);
		binary(table,"min","The smaller of a and b.",Math::min);
		binary(table,"atan2","The angle of the point (b, a) in radians.",Math::atan2);
		unary(table,"abs","The absolute value of a.",Math::abs);
		unary(table,"ceil","a rounded up.",Math::ceil);
		unary(table,"floor","a rounded down.",Math::floor);
		// Math.round returns a long, cast back to double so number() can store it as integral.
		// Halves round up, so -2.5 becomes -2.
		unary(table,"round","a rounded to the nearest whole number.",a -> (double)Math.round(a));
		// Rounds toward zero: -2.7 gives -2 and 2.7 gives 2.
		unary(table,"trunc","a with its fraction dropped.",a -> a < 0 ? Math.ceil(a) : Math.floor(a));
		unary(table,"sqrt","The square root of a.",Math::sqrt);
		unary(table,"exp","e raised to the power a.",Math::exp);
		unary(table,"log","The natural logarithm of a.",Math::log);
		unary(table,"sin","The sine of a radians.",Math::sin);
		unary(table,"cos","The cosine of a radians.",Math::cos);
		unary(table,"tan","The tangent of a radians.",Math::tan);
		unary(table,"asin","The arcsine of a, in radians.",Math::asin);
		unary(table,"acos","The arccosine of a, in radians.",Math::acos);
		unary(table,"atan","The arctangent of a, in radians.",Math::atan);
		//endregion
		//region logic and comparison
		bitwise(table,"and","The bits set in both a and b.",(a,b) -> a & b);
		bitwise(table,"or","The bits set in a or b.",(a,b) -> a | b);
		bitwise(table,"xor","The bits set in exactly one of a and b.",(a,b) -> a ^ b);
		// nor complements every bit of the long, so nor 0 0 gives -1.
		bitwise(table,"nor","The bits set in neither a nor b.",(a,b) -> ~(a | b));
		// not is a zero test on the number, not a bitwise complement: not 5 gives 0 and not 0
		// gives 1.
		zeroCompare(table,"not","1 when a is 0, otherwise 0.",a -> a == 0);
		// seq and sne compare whole values through ScriptValueConversions.equal, so their operands
		// are ANY and may be text, unlike slt and the other NUMBER comparisons.
		table.add("seq","1 when a equals b, otherwise 0.",
				(state,args) -> state.setRegister(args.register(0),truth(ScriptValueConversions.equal(args.value(1),args.value(2)))),
				dest(),arg("a",IC10Type.ANY),arg("b",IC10Type.ANY));
		table.add("sne","1 when a differs from b, otherwise 0.",
				(state,args) -> state.setRegister(args.register(0),truth(!ScriptValueConversions.equal(args.value(1),args.value(2)))),
				dest(),arg("a",IC10Type.ANY),arg("b",IC10Type.ANY));
		compare(table,"slt","1 when a is less than b, otherwise 0.",(a,b) -> a < b);
		compare(table,"sgt","1 when a is greater than b, otherwise 0.",(a,b) -> a > b);
		compare(table,"sle","1 when a is at most b, otherwise 0.",(a,b) -> a <= b);
		compare(table,"sge","1 when a is at least b, otherwise 0.",(a,b) -> a >= b);
		zeroCompare(table,"seqz","1 when a is 0, otherwise 0.",a -> a == 0);
		zeroCompare(table,"snez","1 when a is not 0, otherwise 0.",a -> a != 0);
		zeroCompare(table,"sltz","1 when a is below 0, otherwise 0.",a -> a < 0);
		zeroCompare(table,"sgtz","1 when a is above 0, otherwise 0.",a -> a > 0);
		zeroCompare(table,"slez","1 when a is at most 0, otherwise 0.",a -> a <= 0);
		zeroCompare(table,"sgez","1 when a is at least 0, otherwise 0.",a -> a >= 0);
		// Only the chosen value is stored, and it keeps its own kind, text or number.
		table.add("select","Puts a into the register when the condition is not 0, otherwise b.",
				(state,args) -> state.setRegister(args.register(0),args.number(1) != 0 ? args.value(2) : args.value(3)),
				dest(),arg("condition",IC10Type.NUMBER),arg("a",IC10Type.ANY),arg("b",IC10Type.ANY));
		//endregion
		//region flow
		table.add("j","Continues at a line or label.",(state,args) -> state.line = args.integer(0),target());
		table.add("jal","Continues at a line or label and puts the next line into ra.",
				(state,args) -> link(state,args.integer(0)),target());
		// The help text and jal treat state.line as already holding the next line, so line - 1 is
		// this instruction. An offset of 1 continues normally, 0 repeats this line and -2 goes
		// back two lines.
		table.add("jr","Continues the given number of lines after this one; negative goes back.",
				(state,args) -> state.line = state.line - 1 + args.integer(0),arg("offset",IC10Type.INTEGER));
		// branches also registers beqal and bneal, which store ra before jumping.
		branches(table,"beq","a equals b",(state,args) -> ScriptValueConversions.equal(args.value(0),args.value(1)),
				arg("a",IC10Type.ANY),arg("b",IC10Type.ANY));
		branches(table,"bne","a differs from b",(state,args) -> !ScriptValueConversions.equal(args.value(0),args.value(1)),
				arg("a",IC10Type.ANY),arg("b",IC10Type.ANY));
		compareBranch(table,"blt","a is less than b",(a,b) -> a < b);
		compareBranch(table,"bgt","a is greater than b",(a,b) -> a > b);
		compareBranch(table,"ble","a is at most b",(a,b) -> a <= b);
		compareBranch(table,"bge","a is at least b",(a,b) -> a >= b);
		zeroBranch(table,"beqz","a is 0",a -> a == 0);
		zeroBranch(table,"bnez","a is not 0",a -> a != 0);
		zeroBranch(table,"bltz","a is below 0",a -> a < 0);
		zeroBranch(table,"bgtz","a is above 0",a -> a > 0);
		zeroBranch(table,"blez","a is at most 0",a -> a <= 0);
		zeroBranch(table,"bgez","a is at least 0",a -> a >= 0);
		table.add("yield","Pauses until the next tick.",(state,args) -> pause(state,1));
		table.add("sleep","Pauses for the given number of seconds, at least one tick.",
				(state,args) -> {
					// Seconds convert at 20 ticks each, rounded up: 0.01 s gives ceil(0.2) = 1
					// tick and 1.5 s gives 30. Zero or negative values are raised to the 1-tick
					// minimum.
					double ticks = Math.ceil(args.number(0) * 20);
					// Anything above Integer.MAX_VALUE ticks would overflow the int cast, so it
					// fails the instruction instead of pausing.
					if (ticks > Integer.MAX_VALUE) state.setError(ScriptError.INCORRECT_VARIABLE);
					else pause(state,(int)Math.max(1,ticks));
				},arg("seconds",IC10Type.NUMBER));
		//endregion
		//region stack
		table.add("push","Puts a value on the stack.",(state,args) -> state.push(args.value(0)),arg("value",IC10Type.ANY));
		table.add("pop","Takes the top value off the stack into a register.",(state,args) -> state.pop(args.register(0)),dest());
		table.add("peek","Copies the top value of the stack into a register.",(state,args) -> state.peek(args.register(0)),dest());
		//endregion
		//region panel
		table.add("l","Reads a pin of the node's input into a register.",
				(state,args) -> state.setRegister(args.register(0),ScriptValue.fromPanel(state.input(args.text(1)))),
				dest(),arg("pin",IC10Type.STRING));
		// Values cross into the panel through toPanel and come back through fromPanel, so every
		// panel instruction converts at that boundary.
		table.add("s","Sets a pin of the node's output.",
				(state,args) -> state.output(args.text(0),args.value(1).toPanel()),arg("pin",IC10Type.STRING),arg("value",IC10Type.ANY));
		table.add("pulse","Sets a pin of the node's output for one tick, then to the reset value.",
				(state,args) -> state.pulse(args.text(0),args.value(1).toPanel(),args.value(2).toPanel()),
				arg("pin",IC10Type.STRING),arg("value",IC10Type.ANY),arg("reset",IC10Type.ANY));
		table.add("lv","Reads a variable of the instrument into a register.",
				(state,args) -> state.setRegister(args.register(0),ScriptValue.fromPanel(state.node.host.local(args.text(1)))),
				dest(),arg("variable",IC10Type.STRING));
		table.add("sv","Writes a variable of the instrument, declaring it when it is new.",
				(state,args) -> state.node.host.local(args.text(0),args.value(1).toPanel()),
				arg("variable",IC10Type.STRING),arg("value",IC10Type.ANY));
		table.add("lg","Reads a global variable of the panel into a register.",
				(state,args) -> state.setRegister(args.register(0),ScriptValue.fromPanel(state.node.host.global(args.text(1)))),
				dest(),arg("variable",IC10Type.STRING));
		table.add("sg","Writes a global variable of the panel.",
				(state,args) -> state.node.host.global(args.text(0),args.value(1).toPanel()),
				arg("variable",IC10Type.STRING),arg("value",IC10Type.ANY));
		// A null result fails the instruction and leaves the destination register as it was.
		table.add("lq","Reads a property of the block linked under a tag.",
				(state,args) -> {
					DataValue value = state.node.host.query(args.text(1),args.text(2));
					if (value == null) state.setError(ScriptError.INCORRECT_VARIABLE);
					else state.setRegister(args.register(0),ScriptValue.fromPanel(value));
				},dest(),arg("link",IC10Type.STRING),arg("property",IC10Type.STRING));
		// The mode is checked only inside batch, when the instruction runs.
		table.add("lb","Combines a numeric property over every linked block: 0 average, 1 sum, 2 minimum, 3 maximum.",
				(state,args) -> batch(state,args.register(0),args.text(1),args.integer(2)),
				dest(),arg("property",IC10Type.STRING),arg("mode",IC10Type.INTEGER));
		table.add("rl","Reads the signal on a radio channel; an empty text when there is none.",
				(state,args) -> {
					// A missing signal becomes empty text, so the destination register always
					// receives a value.
					ScriptValue signal = state.node.host.radioListen(args.text(1));
					state.setRegister(args.register(0),signal == null ? ScriptValue.text("") : signal);
				},dest(),arg("channel",IC10Type.STRING));
		table.add("rs","Sends a number or text on a radio channel.",
				(state,args) -> state.node.host.radioBroadcast(args.text(0),args.value(1)),
				arg("channel",IC10Type.STRING),arg("value",IC10Type.ANY));
		table.add("print","Shows a value in the chat of players next to the panel.",
				(state,args) -> state.node.host.print("IC10",args.value(0)),arg("value",IC10Type.ANY));
		table.add("concat","Joins two texts into a register.",
				(state,args) -> state.setRegister(args.register(0),ScriptValue.text(args.text(1) + args.text(2))),
				dest(),arg("a",IC10Type.STRING),arg("b",IC10Type.STRING));
		//endregion
		instructions = Collections.unmodifiableMap(table.entries);
	}

	private static final class Table {
		private final LinkedHashMap<String,IC10Instruction> entries = new LinkedHashMap<>();

		/**
		 * put returns the previous entry for a repeated name, which turns a duplicate registration
		 * into an IllegalStateException during class initialisation.
		 */
		void add(String name,String description,IC10Function function,IC10Argument... args) {
			if (entries.put(name,new IC10Instruction(List.of(args),List.of(description),function)) != null)
				throw new IllegalStateException("Duplicate IC10 instruction: " + name);
		}
	}

	private static IC10Argument arg(String name,IC10Type type) {
		return new IC10Argument(name,type);
	}

	/**
	 * dest and target give the shared argument shapes: a destination register, and a jump line
	 * typed INTEGER so that labels, resolved to line numbers, fit it.
	 */
	private static IC10Argument dest() {
		return arg("destination",IC10Type.REGISTER);
	}

	private static IC10Argument target() {
		return arg("line",IC10Type.INTEGER);
	}

	/**
	 * Whole results stay integral; a result that is not finite fails the instruction as an
	 * incorrect variable.
	 */
	static ScriptValue number(double value) {
		// Example: 6.0 becomes integral 6 and 2.5 stays decimal. The upper bound is exclusive
		// because (double)Long.MAX_VALUE rounds up to 2^63, which a long cannot hold.
		if (value == Math.rint(value) && value >= Long.MIN_VALUE && value < Long.MAX_VALUE)
			return ScriptValue.integral((long)value);
		return ScriptValue.decimal(value);
	}

	private static ScriptValue truth(boolean value) {
		return ScriptValue.integral(value ? 1 : 0);
	}

	/**
	 * Argument 0 is the destination and arguments 1 and 2 are the operands, matching the dest, a,
	 * b schema; add 2 3 therefore stores integral 5.
	 */
	private static void binary(Table table,String name,String description,DoubleBinaryOperator operation) {
		table.add(name,description,
				(state,args) -> state.setRegister(args.register(0),number(operation.applyAsDouble(args.number(1),args.number(2)))),
				dest(),arg("a",IC10Type.NUMBER),arg("b",IC10Type.NUMBER));
	}

	private static void unary(Table table,String name,String description,DoubleUnaryOperator operation) {
		table.add(name,description,
				(state,args) -> state.setRegister(args.register(0),number(operation.applyAsDouble(args.number(1)))),
				dest(),arg("a",IC10Type.NUMBER));
	}

	private interface LongOperation { long apply(long a,long b); }

	/**
	 * Operands are read as whole numbers.
	 */
	private static void bitwise(Table table,String name,String description,LongOperation operation) {
		// The result is stored as integral directly, skipping number(), since long operations
		// cannot produce fractions.
		table.add(name,description,
				(state,args) -> state.setRegister(args.register(0),ScriptValue.integral(operation.apply(args.integer(1),args.integer(2)))),
				dest(),arg("a",IC10Type.INTEGER),arg("b",IC10Type.INTEGER));
	}

	private interface DoubleComparison { boolean test(double a,double b); }

	/**
	 * A comparison is arithmetic giving 1 or 0.
	 */
	private static void compare(Table table,String name,String description,DoubleComparison comparison) {
		// Example: slt 2 3 computes 1.0, which number() stores as integral 1.
		binary(table,name,description,(a,b) -> comparison.test(a,b) ? 1 : 0);
	}

	private static void zeroCompare(Table table,String name,String description,DoublePredicate comparison) {
		unary(table,name,description,a -> comparison.test(a) ? 1 : 0);
	}

	private interface Condition { boolean test(IC10State state,ScriptArguments args); }

	/**
	 * The jump target is always the last argument; linking variants store the next line in ra.
	 */
	private static void branch(Table table,String name,String description,Condition condition,boolean link,IC10Argument... operands) {
		// The target is appended after the operands, so its index equals operands.length: 2 for
		// blt and 1 for beqz.
		List<IC10Argument> args = new ArrayList<>(List.of(operands));
		args.add(target());
		int line = operands.length;
		table.add(name,description,(state,arguments) -> {
			// A false condition returns without touching line, so execution simply continues at
			// the next line.
			if (!condition.test(state,arguments)) return;
			if (link) link(state,arguments.integer(line));
			else state.line = arguments.integer(line);
		},args.toArray(IC10Argument[]::new));
	}

	/**
	 * The branch and, under name + "al", its linking variant.
	 */
	private static void branches(Table table,String name,String description,Condition condition,IC10Argument... operands) {
		branch(table,name,"Jumps when " + description + ".",condition,false,operands);
		// Linking names are formed by suffix: blt gives bltal and beqz gives beqzal.
		branch(table,name + "al","Jumps and links when " + description + ".",condition,true,operands);
	}

	private static void compareBranch(Table table,String name,String description,DoubleComparison comparison) {
		branches(table,name,description,(state,args) -> comparison.test(args.number(0),args.number(1)),
				arg("a",IC10Type.NUMBER),arg("b",IC10Type.NUMBER));
	}

	private static void zeroBranch(Table table,String name,String description,DoublePredicate comparison) {
		branches(table,name,description,(state,args) -> comparison.test(args.number(0)),arg("a",IC10Type.NUMBER));
	}

	private static void link(IC10State state,int target) {
		// ra receives state.line before line is overwritten, which the help text treats as the
		// next line, so jumping to ra later resumes after the call.
		state.setRegister(IC10State.register_ra,ScriptValue.integral(state.line));
		state.line = target;
	}

	private static void pause(IC10State state,int ticks) {
		state.yield = ticks;
		state.node.savedStateChanged();
	}

	/**
	 * Batch modes 0 to 3, in the order scripts number them.
	 */
	private static final CombineMethod[] BATCH_MODES = {CombineMethod.AVERAGE,CombineMethod.SUM,CombineMethod.MINIMUM,CombineMethod.MAXIMUM};

	/**
	 * Blocks that do not report the property are left out; with none left the read fails.
	 */
	private static void batch(IC10State state,int register,String property,int mode) {
		// Modes outside 0 to 3 fail before any block is read, which also keeps the BATCH_MODES
		// index in bounds.
		if (mode < 0 || mode > 3) {
			state.setError(ScriptError.INCORRECT_VARIABLE);
			return;
		}
		DoubleStream.Builder numbers = DoubleStream.builder();
		for (Map<String,DataValue> data : state.node.host.linkedQueryData()) {
			DataValue value = data.get(property);
			if (value == null) continue;
			// A value with no explicit number form, where the conversion gives null, is skipped
			// just like a missing property.
			Double number = ScriptValueConversions.explicitNumberOrNull(ScriptValue.fromPanel(value));
			if (number != null) numbers.add(number);
		}
		double[] values = numbers.build().toArray();
		// An empty set fails rather than reaching combine with no values.
		if (values.length == 0) {
			state.setError(ScriptError.INCORRECT_VARIABLE);
			return;
		}
		// Example: values 2, 4 and 9 give 15 with mode 1, stored as integral 15, and give 5 with
		// mode 0.
		state.setRegister(register,number(BATCH_MODES[mode].combine(values,values.length)));
	}
}
