/*
 * Adapts a Control to the IC10Host interface so scripts can act through its panel's world. Random
 * numbers and radio traffic go to that world. Variable reads and writes go to the control or its
 * panel. Queries resolve the control's tagged links through ControlEventSystem. Printed output
 * goes as chat to players standing around the control's block.
 */
package com.cytavo.control;

import com.hbm.handler.radio.RadioChannel;
import com.hbm.handler.radio.RadioSignal;
import com.hbm.handler.radio.RadioSystem;
import com.cytavo.control.ic10.IC10Host;
import com.cytavo.control.ic10.ScriptValue;
import com.cytavo.control.ic10.ScriptValueConversions;
import com.cytavo.control.types.DataValue;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public final class PanelIC10Host implements IC10Host {
	private final Control control;

	public PanelIC10Host(Control control) {
		this.control = control;
	}

	@Override
	public @Nullable PanelStateLedger stateLedger() {
		return control.panel.stateLedger();
	}

	@Override
	public double random() {
		return control.panel.parent.getControlWorld().getRandom().nextDouble();
	}

	@Override
	public @Nullable ScriptValue radioListen(String frequency) {
		RadioChannel channel = RadioSystem.read(control.panel.parent.getControlWorld(), frequency);
		if (channel == null) return null;
		// The switch covers each radio signal kind: text and character signals become text, both
		// integer widths become integral, and decimals stay decimal. A frequency with no channel
		// yields null instead.
		return switch (channel.signal()) {
			case RadioSignal.Text text -> ScriptValue.text(text.text());
			case RadioSignal.Char ch -> ScriptValue.text(ch.text());
			case RadioSignal.Int32 value -> ScriptValue.integral(value.value());
			case RadioSignal.Int64 value -> ScriptValue.integral(value.value());
			case RadioSignal.Decimal value -> ScriptValue.decimal(value.value());
		};
	}

	@Override
	public void radioBroadcast(String frequency, ScriptValue value) {
		// Panel values are refused, so a script must convert to a number or text before
		// broadcasting. A null value fails here, before anything is sent.
		switch (Objects.requireNonNull(value)) {
			case ScriptValue.Integral number -> RadioSystem.send(control.panel.parent.getControlWorld(), frequency, number.value());
			case ScriptValue.Decimal number -> RadioSystem.send(control.panel.parent.getControlWorld(), frequency, number.value());
			case ScriptValue.Text text -> RadioSystem.send(control.panel.parent.getControlWorld(), frequency, text.value());
			case ScriptValue.Panel panel ->
				throw new PanelFormatException("Radio output requires an explicit numeric or text conversion");
		}
	}

	@Override
	public DataValue local(String name) {
		return control.getVar(name);
	}

	@Override
	public DataValue global(String name) {
		return control.getGlobalVar(name);
	}

	@Override
	public void local(String name, DataValue value) {
		// An existing local is updated in place; an unknown name is added as a new custom
		// variable, so writing a local never fails for a missing name.
		if (control.vars.containsKey(name))
			control.setVariableDynamic(name,value);
		else control.addCustomVariable(name,value);
	}

	@Override
	public void global(String name, DataValue value) {
		control.panel.setVar(name,value);
	}

	@Override
	public @Nullable DataValue query(String link, String property) {
		// Null comes back when the link tag is unknown or nothing controllable sits at the tagged
		// position; otherwise the result is whatever that target's query data holds under the
		// property.
		if (!control.taggedLinks.containsKey(link)) return null;
		ControlProvider target = ControlEventSystem.get(control.panel.parent.getControlWorld())
				.getControllable(control.taggedLinks.get(link));
		return target == null ? null : target.getQueryData().get(property);
	}

	@Override
	public Iterable<Map<String, DataValue>> linkedQueryData() {
		ControlEventSystem system = ControlEventSystem.get(control.panel.parent.getControlWorld());
		// The list is sized for every link, but positions with no controllable are skipped. The
		// result can therefore be shorter than the link count, and it follows the iteration order
		// of taggedLinks.
		ArrayList<Map<String, DataValue>> data = new ArrayList<>(control.taggedLinks.size());
		for (BlockPos position : control.taggedLinks.values()) {
			ControlProvider target = system.getControllable(position);
			if (target != null) data.add(target.getQueryData());
		}
		return data;
	}

	@Override
	public void print(String prefix, ScriptValue value) {
		// The prefix is green and the value is reset to default styling, so only the label stands
		// out.
		Component message = Component.literal(prefix + ": ").withStyle(ChatFormatting.GREEN)
				.append(Component.literal(ScriptValueConversions.printedValue(value)).withStyle(ChatFormatting.RESET));
		// Recipients are live server players whose boxes meet the control's unit block box grown
		// by 1.25 on each side, a cube 3.5 blocks wide around the block.
		for (ServerPlayer player : control.panel.parent.getControlWorld().getEntitiesOfClass(
				ServerPlayer.class,
				new AABB(control.panel.parent.getControlPos()).inflate(1.25D),
				EntitySelector.ENTITY_STILL_ALIVE
		)) player.sendSystemMessage(message);
	}
}
