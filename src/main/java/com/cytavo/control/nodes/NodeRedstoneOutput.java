/*
 * Drives a redstone signal on one side of its owning control each time output runs: the Strength
 * input is rounded to an int and handed to the weak or strong setter chosen by the stored mode.
 * Facing and mode are saved to NBT by enum name and read back the same way, and setData changes
 * them only on a detached definition, marking saved state changed only when a value actually
 * differs.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.ControlProblem;
import com.cytavo.control.ControlProvider;
import com.cytavo.control.InputPort;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.RedstoneControl;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValueFloat;

import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * Sets a weak or strong redstone output on one side of its owning control; owners that are not
 * redstone controls raise a fault.
 */
public class NodeRedstoneOutput extends NodeOutput {

	public final InputPort<DataValueFloat> inStrength;
	/**
	 * Defaults used until setData or readFromNBT replace them.
	 */
	private Direction facing = Direction.NORTH;
	private OutputMode mode = OutputMode.WEAK;

	public NodeRedstoneOutput(float x, float y) {
		super(x, y);
		inStrength = input("Strength", ValueType.NUMBER, new DataValueFloat(0));
		editorElements = 2;
		recalcSize();
	}

	@Override
	public String type() {
		return "redstoneOutput";
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag, NodeSystem sys) {
		tag.putString("facing", facing.name());
		tag.putString("mode", mode.name());
		// The options go into the same tag as the superclass's fields, so their keys must not
		// collide with the superclass's keys.
		return super.writeToNBT(tag, sys);
	}

	@Override
	public void readFromNBT(CompoundTag tag, NodeSystem sys) {
		requireDetachedDefinition();
		facing = NodeOptions.read(tag, "facing", Direction.class);
		mode = NodeOptions.read(tag, "mode", OutputMode.class);
		super.readFromNBT(tag, sys);
	}

	@Override
	public boolean doOutput(ControlProvider from, Map<String, NodeSystem> sendNodeMap, Map<String, BlockPos> links) {
		// Any owner that is not a RedstoneControl fails here, before the input is read.
		if (!(from instanceof RedstoneControl p))
			throw fault(ControlProblem.INVALID_OWNER, "RedstoneControl");

		// Math.round on a float rounds half up and yields an int, so 7.5 gives 8, 7.4 gives 7 and
		// -0.5 gives 0; no clamping is done in this method.
		int strength = Math.round(inStrength.read().value());
		if (mode == OutputMode.WEAK)
			p.setWeakRedstoneOutput(facing, strength);
		else
			p.setStrongRedstoneOutput(facing, strength);
		return true;
	}

	public Direction facing() { return facing; }
	public OutputMode mode() { return mode; }

	public NodeRedstoneOutput setData(Direction facing, OutputMode mode) {
		requireDetachedDefinition();
		// Compared before the fields are overwritten so savedStateChanged runs only when facing or
		// mode really differs.
		boolean changed = this.facing != facing || this.mode != mode;
		this.facing = Objects.requireNonNull(facing);
		this.mode = Objects.requireNonNull(mode);
		if (changed) savedStateChanged();
		return this;
	}

	public enum OutputMode {
		WEAK, STRONG
	}
}
