/*
 * Runs IC10 programs in IC10Program instances hosted on controls of a detached panel built around
 * one placed panel block. It calls update() once per step instead of ticking the server. The
 * scenarios check the values each instruction leaves in registers and stack. They check that a
 * fault stops the program for good while keeping the state up to it, and that yield, sleep and a
 * 128-instruction budget pace each update. They also check that panel instructions reach control
 * and panel variables, outputs, linked blocks, channels and nearby players.
 */
package com.cytavo.control.ic10;

import static com.cytavo.control.GraphTest.bare;
import static com.cytavo.control.PanelTest.LEVEL;
import static com.cytavo.control.PanelTest.placePanel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cytavo.blockentity.machine.ControlPanelBlockEntity;
import com.cytavo.control.Control;
import com.cytavo.control.ControlPanel;
import com.cytavo.control.PanelIC10Host;
import com.cytavo.control.types.DataValueFloat;
import com.cytavo.control.types.DataValueString;
import com.hbm.blocks.ModBlocks;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** The IC10 rules the panel node rests on: instruction results, pacing, faults and their lines, panel access. */
class IC10Test {
	/**
	 * One placed panel is shared by every program in this class.
	 */
	static final ControlPanelBlockEntity HOST = placePanel(new BlockPos(10600,100,0));

	/** A control on a detached panel of the placed host. */
	static Control control() {
		// This panel is built around HOST but is not HOST's own panel.
		return bare(new ControlPanel(HOST,0.25f,0.3f,0,0,0.25f,0),0);
	}

	static IC10Program program(String source) {
		return program(control(),source);
	}

	static IC10Program program(Control control,String source) {
		return new IC10Program(new PanelIC10Host(control),source);
	}

	static ScriptValue integral(long value) { return ScriptValue.integral(value); }

	@Test
	void instructionsComputeIntoRegisters() {
		// mod -1 4 gives 3, not Java's -1, and and 12 10 gives 8 (1100 & 1010). nor 0 0 gives -1,
		// select with 0 picks 20, and trunc -2.7 gives -2. mul of 7.5 by 2 comes back as integral
		// 15. Lines count from zero, including define, alias and labels, so jal at 12 leaves ra at
		// 13, and j ra returns to move r11 99. After push 7 and push 8, peek and two pops give 8,
		// 8 and 7 and take sp back to 0. bnez 0 does not jump.
		IC10Program program = program("""
				define K 5
				alias x r0
				move x K
				add r1 x 2.5
				mul r2 r1 2
				mod r3 -1 4
				and r4 12 10
				nor r5 0 0
				seq r6 "a" "a"
				select r7 0 10 20
				sgt r8 x 4
				trunc r9 -2.7
				jal sub
				move r11 99
				j end
				sub:
				move r10 42
				j ra
				end:
				push 7
				push 8
				peek r12
				pop r13
				pop r14
				concat r15 "ab" "cd"
				bnez 0 end
				yield""");
		// One update runs to the yield.
		program.update();
		IC10State state = program.state();
		assertNull(state.error());
		assertEquals(integral(5),state.register(0));
		assertEquals(ScriptValue.decimal(7.5),state.register(1));
		assertEquals(integral(15),state.register(2));
		assertEquals(integral(3),state.register(3));
		assertEquals(integral(8),state.register(4));
		assertEquals(integral(-1),state.register(5));
		assertEquals(integral(1),state.register(6));
		assertEquals(integral(20),state.register(7));
		assertEquals(integral(1),state.register(8));
		assertEquals(integral(-2),state.register(9));
		assertEquals(integral(42),state.register(10));
		assertEquals(integral(99),state.register(11));
		assertEquals(integral(13),state.register(IC10State.register_ra));
		assertEquals(integral(8),state.register(12));
		assertEquals(integral(8),state.register(13));
		assertEquals(integral(7),state.register(14));
		assertEquals(ScriptValue.text("abcd"),state.register(15));
		assertEquals(integral(0),state.register(IC10State.register_sp));
		// The yield leaves one tick to wait.
		assertEquals(1,state.yieldTicks());
	}

	@Test
	void faultsStopTheProgramAtTheirLine() {
		// Each source first sets r0 to 1, so the register check shows the program ran up to the
		// fault and kept what it had.
		Map<String,ScriptError> faults = Map.of(
				"move r0 1\nfrobnicate r0", ScriptError.UNRECOGNIZED_INSTRUCTION,
				"move r0 1\nadd r0 1", ScriptError.INCORRECT_ARGUMENT_COUNT,
				"move r0 1\nmove r65 1", ScriptError.OUT_OF_REGISTER_BOUNDS,
				"move r0 1\ndiv r0 1 0", ScriptError.INCORRECT_VARIABLE,
				"move r0 1\npop r1", ScriptError.STACK_UNDERFLOW,
				"move r0 1\nadd r0 r0 \"x\"", ScriptError.INCORRECT_VARIABLE,
				"move r0 1\nj 7", ScriptError.OUT_OF_INSTRUCTIONS);
		faults.forEach((source,error) -> {
			IC10Program program = program(source);
			program.update();
			assertEquals(error,program.state().errorCode(),source);
			assertEquals(integral(1),program.state().register(0),source);
			// The failing instruction is the second line; running off the end leaves the jump target.
			assertEquals(error == ScriptError.OUT_OF_INSTRUCTIONS ? 7 : 2,program.state().line(),source);
			// A second update neither restarts the program nor clears the fault.
			program.update();
			assertEquals(error,program.state().errorCode(),source);
		});
		// An alias without a target fails to compile.
		IC10Program bad = program("move r0 1\nalias x");
		bad.update();
		assertEquals(ScriptError.COMPILE_ERROR,bad.state().errorCode());
		// A compile error runs nothing: r0 stays empty text rather than 1, and sp is 0.
		assertEquals(integral(0),bad.state().register(IC10State.register_sp));
		assertEquals(ScriptValue.text(""),bad.state().register(0));
	}

	@Test
	void yieldSleepAndTheInstructionCapPaceTheProgram() {
		// j 1 jumps back to the add at index 1.
		IC10Program spin = program("move r0 0\nadd r0 r0 1\nj 1");
		spin.update();
		// 128 instructions a tick: the move, then 127 alternating adds and jumps.
		assertEquals(integral(64),spin.state().register(0));
		// The first update ended on an add, so this one starts with j. Its 64 jumps and 64 adds
		// take r0 to 128.
		spin.update();
		assertEquals(integral(128),spin.state().register(0));

		IC10Program sleeper = program("move r0 1\nsleep 0.1\nmove r0 2\nyield\nmove r0 3\nyield");
		// The sleep ends the first update with r0 at 1. The second update runs nothing, the third
		// resumes with move r0 2 up to the yield, and the fourth runs move r0 3.
		sleeper.update();
		assertEquals(integral(1),sleeper.state().register(0));
		sleeper.update();
		assertEquals(integral(1),sleeper.state().register(0));
		sleeper.update();
		assertEquals(integral(2),sleeper.state().register(0));
		sleeper.update();
		assertEquals(integral(3),sleeper.state().register(0));
	}

	@Test
	void panelInstructionsReachVariablesPinsAndLinks() {
		// The steel barrel stands four blocks south of HOST and is linked below as tank.
		BlockPos barrel = new BlockPos(10600,100,4);
		LEVEL.setBlock(barrel,ModBlocks.BARREL_STEEL.get().defaultBlockState(),Block.UPDATE_ALL);
		ServerPlayer near = new ServerPlayer(LEVEL,"parta_near"), far = new ServerPlayer(LEVEL,"parta_far");
		near.snapTo(10600.5,100,1.5);
		// near stands beside the panel, and far stands six blocks south.
		far.snapTo(10600.5,100,6);
		LEVEL.addFreshEntity(near);
		LEVEL.addFreshEntity(far);
		Control control = control();
		// g is a panel-wide variable, while made is created on the control by sv.
		control.panel.setVar("g",new DataValueString(""));
		control.setLink("tank",barrel);
		IC10Program program = program(control,"""
				sv "made" 4
				lv r0 "made"
				sg "g" "hi"
				lg r1 "g"
				s "out" r0
				pulse "beat" 1 0
				lq r2 "tank" "maxFill"
				lb r3 "maxFill" 1
				l r4 "in"
				rs "parta:ch" 2.5
				rl r6 "parta:ch"
				rl r7 "parta:silent"
				print r1
				yield
				lq r5 "none" "maxFill\"""");
		// One update runs up to the yield. The lq on the unknown link none waits for the next
		// update.
		program.update();
		IC10State state = program.state();
		assertNull(state.error());
		// sv writes a float control variable, and lv reads it back as decimal 4.
		assertEquals(new DataValueFloat(4),control.vars.get("made"));
		assertEquals(ScriptValue.decimal(4),state.register(0));
		assertEquals(ScriptValue.text("hi"),state.register(1));
		assertEquals(new DataValueFloat(4),state.output().get("out"));
		assertEquals(new DataValueFloat(1),state.output().get("beat"));
		// lq gives the barrel's value as a decimal, and lb gives the same value as an integral.
		assertEquals(ScriptValue.decimal(16000),state.register(2));
		assertEquals(integral(16000),state.register(3));
		// An input that was never set reads as empty text, and so does a channel that was never
		// written.
		assertEquals(ScriptValue.text(""),state.register(4));
		assertEquals(ScriptValue.decimal(2.5),state.register(6));
		assertEquals(ScriptValue.text(""),state.register(7));
		// Only players next to the panel read its prints.
		assertEquals("IC10: hi",near.messages().getLast().getString());
		assertEquals(0,far.messages().size());
		// The pulse falls back on the next tick; an unknown link fails the read.
		program.update();
		assertEquals(new DataValueFloat(0),state.output().get("beat"));
		assertEquals(ScriptError.INCORRECT_VARIABLE,state.errorCode());
	}
}
