/*
 * Decodes a menu id, an action code, a long, a double and a text string, then lets handle route
 * them by the type of the player's open menu to one of six machine kinds. The long, double and
 * text are general-purpose slots. Each menu branch reads only the ones its action needs, checks
 * their range and ignores the rest. Nothing happens at all while DfcRuntimeData.enabled() returns
 * false.
 */
package com.cytavo.packet;

import com.hbm.blockentity.machine.dfc.DfcEmitterBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcReceiverBlockEntity;
import com.hbm.blockentity.machine.dfc.DfcStabilizerBlockEntity;
import com.hbm.packet.PayloadHandlerContext;
import com.hbm.packet.PayloadHandlerThread;
import com.hbm.packet.threading.ThreadedPayload;
import com.hbm.platform.Network;
import com.cytavo.blockentity.machine.dfc.CoreExchangerBlockEntity;
import com.cytavo.blockentity.machine.dfc.CorePulserBlockEntity;
import com.cytavo.blockentity.machine.dfc.CreativeEmitterBlockEntity;
import com.cytavo.blockentity.machine.dfc.DfcRuntimeData;
import com.cytavo.inventory.container.DfcCreativeEmitterMenu;
import com.cytavo.inventory.container.DfcEmitterMenu;
import com.cytavo.inventory.container.DfcExchangerMenu;
import com.cytavo.inventory.container.DfcPulserMenu;
import com.cytavo.inventory.container.DfcReceiverMenu;
import com.cytavo.inventory.container.DfcStabilizerMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.Utf8String;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Serverbound channel for DFC operator settings.
 * Changes apply only through the player's open, still valid menu.
 */
public final class DfcSettingsPayload extends ThreadedPayload {
	public static final CustomPacketPayload.Type<DfcSettingsPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.parse("cytavo:dfc_settings"));
	/**
	 * The field order is int, unsigned byte, long, double, string, matching toBytes, and the
	 * string is capped at 128 both when read and when written.
	 */
	public static final StreamCodec<ByteBuf,DfcSettingsPayload> STREAM_CODEC = streamCodec(in -> new DfcSettingsPayload(in.readInt(),in.readUnsignedByte(),in.readLong(),in.readDouble(),Utf8String.read(in,128)));
	public final int menu;
	public final int action;
	public final long integer;
	public final double decimal;
	public final String text;
	public DfcSettingsPayload(int menu,int action,long integer,double decimal,String text) {
		this.menu = menu;
		this.action = action;
		this.integer = integer;
		this.decimal = decimal;
		this.text = text;
	}
	public static void register() { Network.serverbound.add(new Network.Registration<>(TYPE,STREAM_CODEC,DfcSettingsPayload::handle,PayloadHandlerThread.MAIN)); }
	public static void handle(DfcSettingsPayload message,PayloadHandlerContext context) {
		// Matching containerId against the currently open menu drops any message meant for a menu
		// the player has since closed or replaced. Every failed guard returns silently.
		if (!DfcRuntimeData.enabled()||!(context.player() instanceof ServerPlayer player)||player.isSpectator()||player.containerMenu.containerId!=message.menu||!player.containerMenu.stillValid(player)) return;
		var open = player.containerMenu;
		if (open instanceof DfcEmitterMenu emitter) {
			var machine = (DfcEmitterBlockEntity)emitter.blockEntity();
			// Watts are accepted only from 1 to 100 and only when they differ from the current
			// value, so resending the same number triggers no markChanged or sync.
			if (message.action==0&&message.integer>=1&&message.integer<=100&&machine.watts!=(int)message.integer) {
				machine.hbm$syncSet$DfcEmitterBlockEntity$watts((int)message.integer);
				machine.markChanged();machine.syncUnitsChanged(1, 2);
			} else if (message.action==1) {
				// Action 1 ignores the number fields and flips isOn, so two identical messages
				// switch it back.
				machine.hbm$syncSet$DfcEmitterBlockEntity$isOn(!machine.isOn);
				machine.markChanged();machine.syncUnitsChanged(1, 16);
			}
		} else if (open instanceof DfcCreativeEmitterMenu emitter) {
			var machine = (CreativeEmitterBlockEntity)emitter.blockEntity();
			// Action 0 selects index 0 to 3. Actions 1 to 4 map to pulse index 0 to 3 with a
			// non-negative amount, so action 3 with integer 500 calls pulse(2, 500). Action 5
			// toggles power as on the normal emitter.
			if (message.action==0&&message.integer>=0&&message.integer<4) machine.select((int)message.integer);
			else if (message.action>=1&&message.action<=4&&message.integer>=0) machine.pulse(message.action-1,message.integer);
			else if (message.action==5) {
				machine.hbm$syncSet$DfcEmitterBlockEntity$isOn(!machine.isOn);
				machine.markChanged();machine.syncUnitsChanged(1, 16);
			}
		} else if (open instanceof DfcReceiverMenu receiver) {
			// The level must be finite and within 0 to 1 inclusive; NaN and infinities fail the
			// isFinite check.
			if (message.action==0&&Double.isFinite(message.decimal)&&message.decimal>=0&&message.decimal<=1) {
				((DfcReceiverBlockEntity)receiver.blockEntity()).dfc$level(message.decimal);
			}
		} else if (open instanceof DfcStabilizerMenu stabilizer) {
			// The same 1 to 100, change-only rule as emitter watts, followed by the same
			// markChanged and syncUnitsChanged(1, 2).
			if (message.action==0&&message.integer>=1&&message.integer<=100&&((DfcStabilizerBlockEntity)stabilizer.blockEntity()).watts!=(int)message.integer) {
				((DfcStabilizerBlockEntity)stabilizer.blockEntity()).hbm$syncSet$DfcStabilizerBlockEntity$watts((int)message.integer);
				((DfcStabilizerBlockEntity)stabilizer.blockEntity()).markChanged();((DfcStabilizerBlockEntity)stabilizer.blockEntity()).syncUnitsChanged(1, 2);
			}
		} else if (open instanceof DfcExchangerMenu exchanger) {
			var machine = (CoreExchangerBlockEntity)exchanger.blockEntity();
			// The 1 to Integer.MAX_VALUE bound covers all three actions, so the int casts below
			// keep the value exact; 0 or 3000000000, for example, is dropped before the switch.
			if (message.integer<1||message.integer>Integer.MAX_VALUE) return;
			switch (message.action) {
				case 0 -> machine.amount((int)message.integer);
				case 1 -> machine.delay((int)message.integer);
				// Action 2 keeps the input tank's current type and changes only the numeric
				// argument.
				case 2 -> machine.setInput(machine.input.getTankType(),(int)message.integer);
				default -> {}
			}
		} else if (open instanceof DfcPulserMenu pulser) {
			// Actions 30 and 0 both pass the text to authenticate, differing only in the boolean.
			// Every other action requires the player to be authorized already. Action 1 turns
			// activity on for any non-zero integer, and action 2 toggles detonation regardless of
			// the numbers.
			if (message.action==30) pulser.authenticate(player,message.text,true);
			else if (message.action==0) pulser.authenticate(player,message.text,false);
			else if (!pulser.authorized(player)) return;
			else if (message.action==1) ((CorePulserBlockEntity)pulser.blockEntity()).active(message.integer!=0);
			else if (message.action==2) ((CorePulserBlockEntity)pulser.blockEntity()).toggleDetonation();
		}
	}
	public void toBytes(ByteBuf out) {
		out.writeInt(menu);out.writeByte(action);out.writeLong(integer);out.writeDouble(decimal);Utf8String.write(out,text,128);
	}
	@Override public Type<DfcSettingsPayload> type() { return TYPE; }
}
