package com.cytavo.mixin.hbm;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.PacketWire;
import com.hbm.util.NumberFormatter;
import com.cytavo.client.FuzzyTankWidgets;
import com.cytavo.client.SludgeUnits;
import com.cytavo.items.machine.FuzzyIdentifierItem;
import com.cytavo.packet.FuzzyTankLearnPayload;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = InfoContainerScreen.class, remap = false)
public abstract class MixinScreenInfoContainer extends AbstractContainerScreen<AbstractContainerMenu> implements FuzzyTankWidgets {
	@Shadow protected abstract boolean checkClick(int x, int y, int x1, int y2, int w, int h);

	// tank hitboxes recorded this frame: right click a gauge with the identifier in hand to send
	// the fluid of the tank under the cursor to the server
	@Unique private Fluid[] cytavo$fluids = new Fluid[4];
	/**
	 * Four ints per tank: x, y, w, h. Tank i occupies i*4 to i*4+3, so this array stays four times
	 * the length of cytavo$fluids.
	 */
	@Unique private int[] cytavo$rectangles = new int[16];
	/**
	 * Number of tanks recorded this frame. It is reset on every extractRenderState and on removal,
	 * so hitboxes never outlive the frame that drew them.
	 */
	@Unique private int cytavo$tanks;
	/**
	 * Set by a consumed right press. Cleared by the next right release or when the screen is
	 * removed.
	 */
	@Unique private boolean cytavo$consumeRelease;

	//region cursed: units
	@Inject(method = "drawElectricityInfo", at = @At("HEAD"), cancellable = true)
	private void cytavo$electricityUnits(GuiGraphicsExtractor gfx, int mouseX, int mouseY, int x, int y, int w, int h, long power, long maxPower, CallbackInfo ci) {
		// With units off, the original tooltip runs. With units on, the original is always
		// cancelled, even when the cursor is off the gauge.
		if (!SludgeUnits.enabled())
			return;
		ci.cancel();
		if (checkClick(mouseX, mouseY, x, y, w, h))
			gfx.setTooltipForNextFrame(Minecraft.getInstance().font,Component.translatable("gui.cytavo.units.corn",
				NumberFormatter.formatCompact((long)SludgeUnits.heToCorn(power)),
				NumberFormatter.formatCompact((long)SludgeUnits.heToCorn(maxPower))
			), mouseX, mouseY);
	}

	/**
	 * ordinal = 1 targets the second List.add in drawFluidGaugeInfo. That line becomes the house
	 * readout, and with units off the original component is added unchanged.
	 */
	@Redirect(
		method = "drawFluidGaugeInfo",
		at = @At(value = "INVOKE", target = "Ljava/util/List;add(Ljava/lang/Object;)Z", ordinal = 1),
		require = 1
	)
	private boolean cytavo$fluidUnits(List<Component> list, Object identifier, GuiGraphicsExtractor gfx, int x, int y, int mouseX, int mouseY, int w, int h, FluidTankNTM tank) {
		return list.add(SludgeUnits.enabled()
			? Component.translatable("gui.cytavo.units.house", SludgeUnits.millibucketsToHouses(tank.getFill()), SludgeUnits.millibucketsToHouses(tank.getMaxFill()))
			: (Component)identifier);
	}
	//endregion

	protected MixinScreenInfoContainer(AbstractContainerMenu abstractContainerMenu, Inventory inventory, Component component) {
		super(abstractContainerMenu, inventory, component);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float f) {
		// Reset before super so gauges drawn during this frame refill from index zero.
		cytavo$tanks = 0;
		super.extractRenderState(gfx,mouseX,mouseY,f);
	}
	@Override
	public void fuzzy$tank(int x, int y, int w, int h, @Nullable Fluid fluid) {
		// Doubles when full, for example 4 tanks to 8 and 16 rectangle ints to 32, which keeps the
		// 4:1 ratio.
		if (cytavo$tanks==cytavo$fluids.length) {
			cytavo$fluids = Arrays.copyOf(cytavo$fluids, cytavo$tanks*2);
			cytavo$rectangles = Arrays.copyOf(cytavo$rectangles, cytavo$tanks*8);
		}
		int i = cytavo$tanks*4;
		cytavo$rectangles[i] = x; cytavo$rectangles[i+1] = y;
		cytavo$rectangles[i+2] = w; cytavo$rectangles[i+3] = h;
		// A null fluid is stored as Fluids.EMPTY so the registry key lookup on click always gets a
		// fluid.
		cytavo$fluids[cytavo$tanks++] = fluid==null ? Fluids.EMPTY : fluid;
	}
	// cursed: record every drawn gauge as a tank hitbox
	@Inject(method = "drawFluidGaugeInfo", at = @At("HEAD"))
	private void cytavo$tank(GuiGraphicsExtractor gfx, int mouseX, int mouseY, int x, int y, int w, int h, FluidTankNTM tank, CallbackInfo ci) {
		// Injected at HEAD, so every gauge draw is recorded whether or not its tooltip shows.
		fuzzy$tank(x, y, w, h, tank.getFluid());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean bl) {
		// Button 1 is the right button. The identifier has to be the carried stack, not an item
		// sitting in a slot.
		if (event.button()==1 && menu.getCarried().getItem() instanceof FuzzyIdentifierItem) {
			// Walks newest first, so where hitboxes overlap the last-drawn gauge wins.
			for (int i = cytavo$tanks-1; i >= 0; i--) {
				int o = i*4;
				if (checkClick((int)event.x(),(int)event.y(),cytavo$rectangles[o],cytavo$rectangles[o+1],cytavo$rectangles[o+2],cytavo$rectangles[o+3])) {
					// own the whole gesture: the matching release is consumed as well.
					// Track only the opening press so unrelated buttons keep behaving normally.
					fuzzy$handledPress();
					cytavo$consumeRelease = true;
					PacketWire.sendToServer(new FuzzyTankLearnPayload(menu.containerId, BuiltInRegistries.FLUID.getKey(cytavo$fluids[i])));
					return true;
				}
			}
		}
		// Any other click, including a right click outside every recorded gauge, gets normal
		// handling.
		return super.mouseClicked(event,bl);
	}
	// cursed: only the release belonging to the press handled above may be consumed.
	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Only one right release is swallowed per consumed press. Other buttons always reach
		// super.
		if (event.button()==1 && cytavo$consumeRelease) {
			cytavo$consumeRelease = false;
			return true;
		}
		return super.mouseReleased(event);
	}

	// cursed: a closed screen must not keep stale hitboxes
	@Override
	public void removed() {
		cytavo$tanks = 0;
		cytavo$consumeRelease = false;
		super.removed();
	}
}
