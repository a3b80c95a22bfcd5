/*
 * Adds a scrammed flag to RBMK control column snapshots. The flag is carried in the snapshot's
 * serialized form and appears as a gold line in the column's stats. A change to it marks the
 * snapshot for resync through SyncSource.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.rbmk.ColumnSnapshot;
import com.hbm.packet.SyncSource;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKControlSnapshot;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ColumnSnapshot.Control.class)
public abstract class MixinControlColumn implements CursedRBMKControlSnapshot {
	@Unique
	private boolean cursed$scrammed;

	@Override
	public boolean cursed$scrammed() {
		return cursed$scrammed;
	}

	@Override
	public void cursed$scrammed(boolean scrammed) {
		// Setting the value it already has returns early, so no resync is requested when nothing
		// changed.
		if (cursed$scrammed == scrammed) return;
		cursed$scrammed = scrammed;
		((SyncSource)this).syncChanged(-1);
	}

	@Inject(method = "serialize", at = @At("TAIL"), remap = false)
	private void cursed$write(ByteBuf buf,CallbackInfo ci) {
		// The flag is appended after the base fields, and deserialize reads it back at the same
		// point, so the two must keep matching orders.
		buf.writeBoolean(cursed$scrammed);
	}

	@Inject(method = "deserialize", at = @At("TAIL"), remap = false)
	private void cursed$read(ByteBuf buf,CallbackInfo ci) {
		cursed$scrammed = buf.readBoolean();
	}

	@Inject(method = "kindLines", at = @At("TAIL"), remap = false)
	private void cursed$stats(List<Component> lines,CallbackInfo ci) {
		// The extra line is added only while scrammed, after the base lines.
		if (cursed$scrammed)
			lines.add(Component.translatable("rbmk.cytavo.control.scrammed").withStyle(ChatFormatting.GOLD));
	}
}
