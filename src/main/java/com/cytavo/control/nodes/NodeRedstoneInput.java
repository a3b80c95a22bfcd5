/*
 * Samples redstone input on one configurable face of the owning panel's control and publishes the
 * strength as a number and whether it is above zero as a boolean. The face and the read mode are
 * editor settings that are saved by name and changed only through setData on a detached
 * definition. The owner is checked afresh on every compute, so a node whose owner is not a
 * RedstoneControl faults each time it runs rather than when it is created.
 */
package com.cytavo.control.nodes;

import com.cytavo.control.Control;
import com.cytavo.control.ControlProblem;
import com.cytavo.control.NodeSystem;
import com.cytavo.control.OutputPort;
import com.cytavo.control.RedstoneControl;
import com.cytavo.control.ValueType;
import com.cytavo.control.types.DataValueBoolean;
import com.cytavo.control.types.DataValueFloat;

import java.util.Objects;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

/**
 * Reads the redstone signal entering one face of the control's panel: the total power, or only
 * the weak or the strong part. Owners that are not redstone controls raise a fault.
 */
public class NodeRedstoneInput extends Node {
	public enum ReadMode { POWER, WEAK, STRONG }

	public final OutputPort<DataValueFloat> outStrength;
	public final OutputPort<DataValueBoolean> outPowered;
	private final Control ctrl;
	private Direction facing = Direction.NORTH;
	private ReadMode mode = ReadMode.POWER;

	public NodeRedstoneInput(float x,float y,Control ctrl) {
		super(x,y);
		this.ctrl = ctrl;
		outStrength = output("Strength",ValueType.NUMBER,new DataValueFloat(0));
		outPowered = output("Powered",ValueType.BOOLEAN,new DataValueBoolean(false));
		editorElements = 2;
		recalcSize();
	}

	@Override
	public String type() {
		return "redstoneInput";
	}

	/**
	 * Signals change between requests, so every request reads them again.
	 */
	@Override
	protected boolean cacheResult() {
		return false;
	}

	@Override
	protected void compute() {
		if (!(ctrl.panel.parent instanceof RedstoneControl redstone))
			throw fault(ControlProblem.INVALID_OWNER,"RedstoneControl");
		// The mode picks which of the owner's three readings is used; a strength of 0 gives
		// Powered false and any positive strength gives true.
		int strength = switch (mode) {
			case POWER -> redstone.getRedstoneInputPower(facing);
			case WEAK -> redstone.getRedstoneInputWeak(facing);
			case STRONG -> redstone.getRedstoneInputStrong(facing);
		};
		outStrength.publish(new DataValueFloat(strength));
		outPowered.publish(DataValueBoolean.of(strength > 0));
	}

	public Direction facing() { return facing; }
	public ReadMode mode() { return mode; }

	public NodeRedstoneInput setData(Direction facing,ReadMode mode) {
		requireDetachedDefinition();
		// Compared before assigning, so that saved state is only marked changed when a setting
		// actually differs.
		boolean changed = this.facing != facing || this.mode != mode;
		this.facing = Objects.requireNonNull(facing);
		this.mode = Objects.requireNonNull(mode);
		resetEvaluation();
		if (changed) savedStateChanged();
		return this;
	}

	@Override
	public CompoundTag writeToNBT(CompoundTag tag,NodeSystem sys) {
		tag.putString("facing",facing.name());
		tag.putString("mode",mode.name());
		return super.writeToNBT(tag,sys);
	}

	@Override
	public void readFromNBT(CompoundTag tag,NodeSystem sys) {
		requireDetachedDefinition();
		// Settings are restored before the base class reads the rest of the tag.
		facing = NodeOptions.read(tag,"facing",Direction.class);
		mode = NodeOptions.read(tag,"mode",ReadMode.class);
		super.readFromNBT(tag,sys);
	}
}
