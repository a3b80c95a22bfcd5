/*
 * Extends the RBMK console screen in two ways. When an AZ-5 press is recorded, a scram payload
 * carrying the menu's container id is sent to the server. After the labels are drawn, each
 * automatic control column whose snapshot reports a scram gets a 10 by 10 marker on its grid cell.
 */
package com.cytavo.mixin.hbm;

import com.hbm.blockentity.machine.rbmk.ColumnSnapshot;
import com.hbm.blockentity.machine.rbmk.RBMKColumnType;
import com.hbm.blockentity.machine.rbmk.RBMKConsoleBlockEntity;
import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.client.gui.RBMKConsoleScreen;
import com.hbm.inventory.container.RBMKConsoleMenu;
import com.hbm.packet.PacketWire;
import com.cytavo.blockentity.machine.rbmk.CursedRBMKControlSnapshot;
import com.cytavo.packet.CursedRBMKScramPayload;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RBMKConsoleScreen.class)
public abstract class MixinScreenRBMKConsole extends InfoContainerScreen<RBMKConsoleMenu> {
	// forward the AZ-5 press to the server
	@Inject(
		method = "pressAz5",
		at = @At(value = "FIELD", target = "Lcom/hbm/client/gui/RBMKConsoleScreen;lastPress:J", opcode = Opcodes.PUTFIELD),
		require = 1
	)
	private void cursed$automaticScram(RBMKConsoleBlockEntity console, CallbackInfoReturnable<Boolean> ci) {
		// Placed just before the write to lastPress, so it fires only on the path of pressAz5 that
		// stores a press time. With require = 1, a missing field write fails at load time.
		PacketWire.sendToServer(new CursedRBMKScramPayload(menu.containerId));
	}
	// cursed: machine-scram marker on the column grid.
	@Inject(method = "extractLabels", at = @At("TAIL"), require = 1)
	private void cursed$markers(GuiGraphicsExtractor gfx, int mouseX, int mouseY, CallbackInfo ci) {
		// Snapshots come from the console block entity behind the menu and are read fresh on every
		// label pass.
		ColumnSnapshot[] columns = ((RBMKConsoleBlockEntity)(Object)menu.blockEntity()).columns;
		// The grid is 15 cells wide. Index 32 gives column 32 % 15 = 2 and row 32 / 15 = 2, so the
		// marker goes at x 86 + 20 = 106 and y 11 + 20 = 31.
		for (int index = 0; index < columns.length; ++index) {
			// Null entries are skipped. The cast runs only after the CONTROL_AUTO check and relies
			// on such snapshots implementing CursedRBMKControlSnapshot.
			if (columns[index] != null
				&& columns[index].type() == RBMKColumnType.CONTROL_AUTO
				&& ((CursedRBMKControlSnapshot)columns[index]).cursed$scrammed()
			)
				gfx.blit(
					RenderPipelines.GUI_TEXTURED, Identifier.parse("cytavo:textures/gui/reactors/rbmk_console_additions.png"),
					86 + (index % 15) * 10, 11 + (index / 15) * 10, 0.0F, 0.0F, 10, 10, 256, 256
				);
		}
	}

	/**
	 * Present only so the class compiles against a superclass that has no no-argument constructor;
	 * Mixin does not merge this body into the target.
	 */
	protected MixinScreenRBMKConsole(RBMKConsoleMenu abstractContainerMenu, Inventory inventory, Component component) {
		super(abstractContainerMenu, inventory, component, 244, 172);
	}
}
