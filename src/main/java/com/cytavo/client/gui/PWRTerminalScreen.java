/*
 * Draws a terminal screen for a multiblock structure and turns mouse input on it into action
 * packets for the server. init sizes a logical canvas of at least 320x160, shrinking drawing by
 * viewportScale when the real screen is smaller. Mouse events are divided by that scale, and
 * rendering goes through CanvasGraphics, which multiplies it back. refreshView polls the menu's
 * view every tick and frame, refreshing tank previews and rebuilding buttons only when the
 * structure changes. Slider drags send MASTER or DEMAND actions; buttons send paging, drain and
 * remove actions. A side gauge click sends COMPRESSION.
 */
package com.cytavo.client.gui;

import com.hbm.client.gui.InfoContainerScreen;
import com.hbm.client.model.PaddedSpriteContents;
import com.hbm.inventory.fluid.NTMFluidProperties;
import com.hbm.inventory.fluid.tank.FluidTankNTM;
import com.hbm.packet.PacketWire;
import com.hbm.util.GameTime;
import com.cytavo.blockentity.machine.pwr.PWRControls;
import com.cytavo.blockentity.machine.pwr.PWRMenuView;
import com.cytavo.blockentity.machine.pwr.PWRTerminalLayout;
import com.cytavo.blocks.machine.pwr.PWRControlBlock;
import com.cytavo.blocks.machine.pwr.PWRFuelBlock;
import com.cytavo.client.PWRTerminalBoard;
import com.cytavo.client.SludgeUnits;
import com.cytavo.client.render.PWRGuiPipelines;
import com.cytavo.client.render.PWRWreckSkins;
import com.cytavo.inventory.container.PWRTerminalMenu;
import com.cytavo.packet.PWRMenuActionPayload;
import com.mojang.blaze3d.platform.cursor.CursorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class PWRTerminalScreen extends InfoContainerScreen<PWRTerminalMenu>{
	/**
	 * Texture atlas for every panel piece; blit always samples it as 256x256.
	 */
	private static final Identifier TEXTURE = Identifier.parse("cytavo:textures/gui/reactors/cytavo_pwr.png");
	/**
	 * Layout for the current logical width and height; supplies leftPos/topPos, containerOffset,
	 * slider geometry and the board scale.
	 */
	private PWRTerminalLayout.View projection;
	/**
	 * Flat groups of six ints (x, y, u, v, width, height) read by board(), offset from the board
	 * origin at the layout's minimum corner.
	 */
	private int[] edges = new int[0];
	/**
	 * Rebuilt on each new view; gauges are drawn only when it holds exactly eight entries.
	 */
	private FluidTankNTM[] tanks = new FluidTankNTM[0];
	/**
	 * Compared by reference in refreshView; null forces a full widget rebuild.
	 */
	private PWRMenuView lastView;
	/**
	 * Null when no slider is held, -1 for the master slider, otherwise an absolute group index.
	 */
	private Integer grabbed;
	/**
	 * Index of the first group column shown; paging moves it by groupCapacity().
	 */
	private int firstGroup;
	/**
	 * Top-left of the recovery panel, set during a rebuild and reused by tooltips and
	 * recipe-viewer areas.
	 */
	private int recoveryX;
	private int recoveryY;
	private boolean recoveryExpanded = true;
	/**
	 * NaN never equals any value, so after a reset the next command() always sends.
	 */
	private double lastSent = Double.NaN;
	/**
	 * At most 1; multiplies logical coordinates into real screen pixels.
	 */
	private float viewportScale = 1;
	/**
	 * Real screen size, kept apart because init overwrites width and height with the logical size.
	 */
	private int viewportWidth;
	private int viewportHeight;
	public double viewportScale() { return this.viewportScale; }

	public PWRTerminalScreen(PWRTerminalMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 215, 100);
	}

	@Override
	protected void repositionElements() {
		// Captured before super re-runs layout, since width and height may still hold the enlarged
		// logical size from the last init.
		this.viewportWidth = width;
		this.viewportHeight = height;
		super.repositionElements();
	}

	@Override
	protected void init() {
		// First init without a resize: width and height are still the real size.
		if (viewportWidth == 0) {
			viewportWidth = width;
			viewportHeight = height;
		}
		// Example: a 240x150 screen gives min(0.75, 0.9375) = 0.75, so width = max(320, 320) = 320
		// and height = max(160, 200) = 200; a 640x360 screen keeps scale 1.
		viewportScale = (float)Math.min(1,Math.min(viewportWidth/320.,viewportHeight/160.));
		width = Math.max(320,(int)(viewportWidth / viewportScale));
		height = Math.max(160,(int)(viewportHeight / viewportScale));
		// The drag selection, hovered and last-clicked slots are saved as indices and re-fetched
		// from menu.slots after reposition, so they survive re-layout.
		int[] selected = new int[this.quickCraftSlots.size()];
		int at = 0;
		for (Slot slot : this.quickCraftSlots) selected[at++] = slot.index;
		int hover = this.hoveredSlot == null ? -1 : this.hoveredSlot.index;
		int clicked = this.lastClickSlot == null ? -1 : this.lastClickSlot.index;
		Integer previousGrab = this.grabbed;
		// The grabbed group is remembered by name because a rebuild clears grabbed and indices may
		// shift.
		String grabbedName = this.grabbed != null && this.grabbed >= 0 ? this.menu.view().groups().get(this.grabbed).name() : null;
		double sent = this.lastSent;
		// The projection is built from the logical size; leftPos and topPos from super.init are
		// then replaced with its values.
		this.projection = this.menu.view().layout().view(this.width, this.height);
		super.init();
		this.leftPos = projection.left();
		this.topPos = projection.top();
		this.menu.reposition(projection);
		this.quickCraftSlots.clear();
		for (int index : selected) this.quickCraftSlots.add(this.menu.slots.get(index));
		this.hoveredSlot = hover < 0 ? null : this.menu.slots.get(hover);
		this.lastClickSlot = clicked < 0 ? null : this.menu.slots.get(clicked);
		this.edges = PWRTerminalBoard.blits(this.menu.view().cells(), this.menu.view().layout().minX(), this.menu.view().layout().minZ());
		// Forces refreshView to rebuild buttons at the new positions; that rebuild clears grabbed,
		// so the grab is restored below.
		this.lastView = null;
		refreshView();
		// Master stays -1; a group is found again by name, and if the name is gone grabbed stays
		// null and lastSent falls back to NaN.
		if (previousGrab != null) {
			if (previousGrab >= 0) for (int index = 0; index < this.menu.view().groups().size(); index++) {
				if (this.menu.view().groups().get(index).name().equals(grabbedName)) { this.grabbed = index; break; }
			} else this.grabbed = -1;
			this.lastSent = this.grabbed == null ? Double.NaN : sent;
		}
	}

	/**
	 * Converts a real-pixel event to logical coordinates; at scale 1 the event is returned
	 * unchanged.
	 */
	private MouseButtonEvent logical(MouseButtonEvent event) {
		return viewportScale == 1 ? event : new MouseButtonEvent(event.x()/viewportScale,event.y()/viewportScale,event.buttonInfo());
	}

	@Override
	public void mouseMoved(double x,double y) { super.mouseMoved(x/viewportScale,y/viewportScale); }

	@Override
	public boolean mouseScrolled(double x,double y,double scrollX,double scrollY) {
		return super.mouseScrolled(x/viewportScale,y/viewportScale,scrollX,scrollY);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		// Unscaled screens render directly; otherwise the pass runs on a scaled canvas with the
		// mouse truncated to logical integers.
		if (viewportScale == 1) {
			super.extractRenderState(graphics,mouseX,mouseY,partialTick);
			return;
		}
		CanvasGraphics canvas = new CanvasGraphics(graphics,mouseX,mouseY);
		int x = (int)(mouseX/viewportScale);
		int y = (int)(mouseY/viewportScale);
		super.extractRenderState(canvas,x,y,partialTick);
		// Deferred elements queued on the canvas during the pass are extracted from it afterwards,
		// at the same logical mouse position.
		canvas.extractDeferredElements(x,y,partialTick);
	}

	/**
	 * Shares the original render state but scales the pose, reports the logical size, converts
	 * scissor tests back to pixels and forwards cursor requests.
	 */
	private final class CanvasGraphics extends GuiGraphicsExtractor{
		private final GuiGraphicsExtractor original;
		CanvasGraphics(GuiGraphicsExtractor original,int mouseX,int mouseY) {
			super(PWRTerminalScreen.this.minecraft,original.guiRenderState,mouseX,mouseY);
			this.original = original;
			pose().set(original.pose()).scale(viewportScale,viewportScale);
			// Scissor rectangles stay in real pixels: a full-screen rectangle first, then the
			// original clip on top if one is active.
			scissorStack.push(new ScreenRectangle(0,0,original.guiWidth(),original.guiHeight()));
			ScreenRectangle clip = original.scissorStack.peek();
			if (clip != null) scissorStack.push(clip);
		}
		@Override public int guiWidth() { return PWRTerminalScreen.this.width; }
		@Override public int guiHeight() { return PWRTerminalScreen.this.height; }
		@Override
		public boolean containsPointInScissor(int x,int y) {
			// Example: logical point (100, 50) at scale 0.75 is tested as pixel (75, 37).
			return super.containsPointInScissor((int)(x*viewportScale),(int)(y*viewportScale));
		}
		@Override public void requestCursor(CursorType cursor) { original.requestCursor(cursor); }
		private List<FormattedCharSequence> wrap(Font font,List<Component> lines) {
			ArrayList<FormattedCharSequence> result = new ArrayList<>();
			// Lines wrap at min(200, width - 24); on a 320-wide canvas that is 200.
			for (Component line : lines) result.addAll(font.split(line,Math.min(200,PWRTerminalScreen.this.width-24)));
			return result;
		}
		/**
		 * Routes component lines through wrap so long tooltips fit the logical width.
		 */
		public void setComponentTooltipForNextFrame(Font font,List<Component> lines,int x,int y,@Nullable Identifier style) {
			super.setTooltipForNextFrame(font,wrap(font,lines),x,y,style);
		}
		public void setTooltipForNextFrame(Font font,List<Component> lines,Optional<TooltipComponent> image,int x,int y,@Nullable Identifier style) {
			super.setTooltipForNextFrame(font,wrap(font,lines),image,DefaultTooltipPositioner.INSTANCE,x,y,false,style);
		}
	}

	/**
	 * Every server action carries the container id; fields an action does not use are passed as 0
	 * or "".
	 */
	private void send(PWRMenuActionPayload.Action action,int index,double value,String name) {
		PacketWire.sendToServer(new PWRMenuActionPayload(this.menu.containerId,action,index,value,name));
	}

	/**
	 * Counts how many 19-pixel group columns fit right of the 244-wide panel. Example: width 320,
	 * leftPos 20 gives 1 + 34/19 = 2. Never below 1.
	 */
	private int groupCapacity() { return Math.max(1,1+(width-leftPos-244-22)/19); }

	private int groupEnd() { return Math.min(this.menu.view().groups().size(),firstGroup+groupCapacity()); }

	/**
	 * The master keeps -1, so its column sits one step left of group 0: 244 - 19 = 225.
	 */
	private int localGroup(int index) { return index < 0 ? -1 : index-firstGroup; }

	private void pageGroups(int step) {
		// Clamped so the last page is full. Example: 5 groups, capacity 2, firstGroup 2, step +1
		// gives 4, clamped to 3.
		firstGroup = Math.clamp(firstGroup+step*groupCapacity(),0,Math.max(0,this.menu.view().groups().size()-groupCapacity()));
		grabbed = null;
		lastSent = Double.NaN;
		lastView = null;
		refreshView();
	}

	/**
	 * Status, instructions, and optional residue and spent lines, joined by newlines for tooltips.
	 */
	private Component recoveryInfo() {
		PWRMenuView view = this.menu.view();
		MutableComponent info = Component.translatable("cytavo.pwr.status."+view.status().name().toLowerCase(Locale.ROOT))
			.append("\n").append(Component.translatable("cytavo.pwr.recovery.instructions"));
		if (view.residues() > 0) info.append("\n").append(Component.translatable("cytavo.pwr.recovery.residues",view.residues()));
		if (view.spent()) info.append("\n").append(Component.translatable("cytavo.pwr.failure.spent"));
		return info;
	}

	private void refreshView() {
		PWRMenuView view = this.menu.view();
		// Only a new view object triggers work; the menu's reference identity is the change
		// signal.
		if (view == lastView) return;
		// Widgets are rebuilt only when the formed flag, page, page count or ordered group names
		// change; slider values alone refresh just the tanks.
		boolean rebuild = lastView == null || view.formed() != lastView.formed() || view.page() != lastView.page() || view.pages() != lastView.pages() ||
			!view.groups().stream().map(PWRControls.Group::name).toList().equals(lastView.groups().stream().map(PWRControls.Group::name).toList());
		this.tanks = view.tanks().stream().map(PWRMenuView.Tank::preview).toArray(FluidTankNTM[]::new);
		this.lastView = view;
		if (rebuild) {
			this.grabbed = null;
			// Re-clamped because the group list may have shrunk.
			firstGroup = Math.clamp(firstGroup,0,Math.max(0,view.groups().size()-groupCapacity()));
			this.clearWidgets();
			if (view.groups().size() > groupCapacity()) {
				int x = leftPos+225;
				int y = topPos+projection.containerOffset()-41;
				this.addRenderableWidget(Button.builder(Component.translatable("cytavo.pwr.control.previous"),button -> pageGroups(-1)).bounds(x,y,20,18).build());
				this.addRenderableWidget(Button.builder(Component.translatable("cytavo.pwr.control.next"),button -> pageGroups(1)).bounds(x+22,y,20,18).build());
				MutableComponent page = Component.translatable("cytavo.pwr.control.page",firstGroup+1,groupEnd(),view.groups().size());
				// Only the two paging buttons exist at this point, since clearWidgets ran above;
				// the page range is fixed until the next rebuild.
				for (GuiEventListener widget : this.children()) if (widget instanceof Button button) button.setTooltip(Tooltip.create(page));
			}
			if (!view.formed()) {
				// Fixed in the screen corner; flipping it clears lastView to force a rebuild with
				// or without the panel.
				Button toggle = this.addRenderableWidget(Button.builder(Component.literal(recoveryExpanded ? "−" : "+"),button -> {
					recoveryExpanded = !recoveryExpanded;
					this.lastView = null;
					refreshView();
				}).bounds(4,4,20,18).build());
				toggle.setTooltip(Tooltip.create(Component.translatable("cytavo.pwr.recovery.toggle").append("\n").append(recoveryInfo())));
				recoveryX = Math.max(4,leftPos-125);
				// Kept below the toggle (y 26) and at least 84 above the bottom, room for four
				// button rows.
				recoveryY = Math.clamp(topPos+projection.containerOffset()-8,26,Math.max(26,height-84));
				if (recoveryExpanded) {
					if (view.pages() > 1) {
						this.addRenderableWidget(Button.builder(Component.translatable("cytavo.pwr.recovery.previous"),
								button -> send(PWRMenuActionPayload.Action.PAGE,Math.floorMod(this.menu.view().page()-1,this.menu.view().pages()),0,""))
							.bounds(recoveryX,recoveryY-22,43,20).build());
						this.addRenderableWidget(Button.builder(Component.translatable("cytavo.pwr.recovery.next"),
								button -> send(PWRMenuActionPayload.Action.PAGE,(this.menu.view().page()+1)%this.menu.view().pages(),0,""))
							.bounds(recoveryX+45,recoveryY-22,43,20).build());
					}
					// Eight drain buttons in two 45-pixel columns and four 20-pixel rows; the copy
					// in index lets the lambda capture it.
					for (int tank = 0; tank < 8; tank++) {
						int index = tank;
						Button drain = this.addRenderableWidget(Button.builder(Component.translatable("cytavo.pwr.recovery.drain_tank",tank+1),
								button -> send(PWRMenuActionPayload.Action.DRAIN,index,0,""))
							.bounds(recoveryX+(tank%2)*45,recoveryY+(tank/2)*20,43,18).build());
						drain.setTooltip(Tooltip.create(recoveryInfo()));
					}
				}
				for (int group = firstGroup; group < groupEnd(); group++) {
					String name = view.groups().get(group).name();
					Button remove = this.addRenderableWidget(Button.builder(Component.translatable("cytavo.pwr.recovery.remove_demand"),
							button -> send(PWRMenuActionPayload.Action.REMOVE_DEMAND,0,0,name))
						.bounds(leftPos+244+19*(group-firstGroup),topPos+projection.containerOffset()-19,18,18).build());
					remove.setTooltip(Tooltip.create(Component.translatable("cytavo.pwr.recovery.remove_named",name)));
				}
			}
		}
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// Polls the view every tick so tanks and widgets follow server updates.
		refreshView();
	}

	/**
	 * Exclusion areas in real pixels: the slider columns, the side gauge panel and, when open, the
	 * recovery panel.
	 */
	public List<Rect2i> recipeViewerAreas() {
		ArrayList<Rect2i> areas = new ArrayList<>(3);
		int offset = projection.containerOffset();
		areas.add(gui(projection.sliderX(-1),projection.sliderY()-48,projection.sliderX(groupCapacity()),projection.sliderY()+112));
		areas.add(gui(leftPos-22,topPos+offset-4,leftPos,topPos+offset+77));
		if (!this.menu.view().formed() && recoveryExpanded) areas.add(gui(recoveryX,recoveryY-22,recoveryX+88,recoveryY+80));
		return areas;
	}

	private Rect2i gui(int x0,int y0,int x1,int y1) {
		int left = (int)Math.floor(x0*viewportScale);
		int top = (int)Math.floor(y0*viewportScale);
		// Start is floored and end ceiled so the whole scaled area is covered: x 10..21 at 0.75
		// gives left 7, width 9.
		return new Rect2i(left,top,(int)Math.ceil(x1*viewportScale)-left,(int)Math.ceil(y1*viewportScale)-top);
	}

	private static boolean inside(double x,double y,int left,int top,int width,int height) {
		// Inclusive on both edges, so a hit area is one pixel wider and taller than given.
		return x >= left && x <= left+width && y >= top && y <= top+height;
	}

	private Integer slider(double x,double y) {
		// Tracks are 12x92; returns -1 for the master, an absolute group index, or null. Indices
		// before firstGroup are skipped.
		for (int index = -1; index < groupEnd(); index++) {
			if ((index < 0 || index >= firstGroup) && inside(x,y,projection.sliderX(localGroup(index))+6,projection.sliderY()+17,12,92)) return index;
		}
		return null;
	}

	private void command(double mouseY) {
		if (grabbed == null) return;
		// The projection maps the mouse height to a slider value; an unchanged value is not
		// resent.
		double value = projection.sliderPosition(mouseY);
		if (value == lastSent) return;
		lastSent = value;
		send(grabbed < 0 ? PWRMenuActionPayload.Action.MASTER : PWRMenuActionPayload.Action.DEMAND,0,value,grabbed < 0 ? "" : this.menu.view().groups().get(grabbed).name());
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event,boolean doubleClick) {
		event = logical(event);
		Integer selected = slider(event.x(),event.y());
		if (selected != null) {
			grabbed = selected;
			// Cleared so the first click always sends, even at the last sent value.
			lastSent = Double.NaN;
			command(event.y());
			playClick();
			return true;
		}
		// Only when tank 3 has capacity. Right click raises, any other button lowers, wrapping mod
		// 3: level 0 lowered becomes 2.
		if (tanks.length > 3 && tanks[3].getMaxFill() > 0 && inside(event.x(),event.y(),leftPos-22,topPos+projection.containerOffset()-4,14,18)) {
			send(PWRMenuActionPayload.Action.COMPRESSION,
				Math.floorMod(this.menu.view().compression()+(event.button() == 1 ? 1 : -1),3),0,"");
			playClick();
			return true;
		}
		return super.mouseClicked(event,doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event,double dx,double dy) {
		event = logical(event);
		// While a slider is held, each drag sends its new value; otherwise deltas are scaled too.
		if (grabbed != null) {
			command(event.y());
			return true;
		}
		return super.mouseDragged(event,dx/viewportScale,dy/viewportScale);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		event = logical(event);
		if (grabbed != null) {
			// Ends the grab and consumes the release; lastSent is kept.
			grabbed = null;
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public void removed() {
		grabbed = null;
		super.removed();
	}

	@Override
	protected boolean isHovering(int x,int y,int w,int h,double mouseX,double mouseY) {
		// Remote slots are drawn at the board scale, so their 16x16 hit box grows to 16 * scale at
		// the same corner.
		if (w == 16 && h == 16) {
			for (Slot slot : this.menu.slots) if (slot instanceof PWRTerminalMenu.RemoteSlot && slot.x == x && slot.y == y)
				return super.isHovering(x,y,(int)(16*projection.scale()),(int)(16*projection.scale()),mouseX,mouseY);
		}
		return super.isHovering(x,y,w,h,mouseX,mouseY);
	}

	protected boolean hasClickedOutside(double mouseX,double mouseY,int left,int top) {
		// A hovered slot never counts as outside; the height test uses the projection's image
		// height.
		for (Slot slot : this.menu.slots) if (isHovering(slot.x,slot.y,16,16,mouseX,mouseY)) return false;
		return mouseX < leftPos || mouseX >= leftPos+imageWidth || mouseY < topPos || mouseY >= topPos+projection.imageHeight();
	}

	@Override
	protected void extractSlot(GuiGraphicsExtractor graphics,Slot slot,int mouseX,int mouseY) {
		// Cancels the panel offset, applies the board scale, then shifts so drawing at slot.x
		// lands on rawX, scaled like the board.
		if (slot instanceof PWRTerminalMenu.RemoteSlot remote) {
			graphics.pose().pushMatrix();
			graphics.pose().translate(-leftPos,-topPos);
			graphics.pose().scale((float)projection.scale(),(float)projection.scale());
			graphics.pose().translate(remote.rawX-slot.x,remote.rawY-slot.y);
			super.extractSlot(graphics,slot,mouseX,mouseY);
			if (this.hoveredSlot == slot) graphics.fill(slot.x,slot.y,slot.x+16,slot.y+16,0x80FFFFFF);
			graphics.pose().popMatrix();
		} else {
			super.extractSlot(graphics,slot,mouseX,mouseY);
			if (this.hoveredSlot == slot) graphics.fill(slot.x,slot.y,slot.x+16,slot.y+16,0x80FFFFFF);
		}
	}

	private static void blit(GuiGraphicsExtractor graphics,int x,int y,int u,int v,int width,int height,PWRGuiPipelines.Tint tint) {
		// Zero-sized pieces are skipped, such as a bar strip when the value is 1.
		if (width > 0 && height > 0) graphics.blit(tint.pipeline,TEXTURE,x,y,u,v,width,height,256,256);
	}

	/**
	 * Draws bold text turned a quarter turn counter-clockwise at 7/13 size, starting 106 pixels
	 * down so it reads upward.
	 */
	private void label(GuiGraphicsExtractor graphics,Component text,int x,int y,int color) {
		graphics.pose().pushMatrix();
		graphics.pose().translate(x,y+106);
		graphics.pose().rotate(-1.5707964F);
		graphics.pose().scale(7f/13f,7f/13f);
		graphics.text(this.font,text.copy().withStyle(ChatFormatting.BOLD),0,3,color,false);
		graphics.pose().popMatrix();
	}

	/**
	 * Lamps for lit sliders (position > 0). Before slots a full glow; after slots the core and a
	 * halo over them.
	 */
	private void lamps(GuiGraphicsExtractor graphics,boolean afterSlots) {
		PWRMenuView view = this.menu.view();
		for (int index = -1; index < groupEnd(); index++) {
			if (index >= 0 && index < firstGroup) continue;
			double position = index < 0 ? view.master() : view.groups().get(index).position();
			if (position <= 0) continue;
			int x = 244+19*localGroup(index);
			int y = projection.containerOffset()+7;
			if (afterSlots) {
				blit(graphics,x+9,y,192,190,6,8,PWRGuiPipelines.Tint.GLOW_CORE);
				blit(graphics,x+9-16,y-15,153,190,38,38,PWRGuiPipelines.Tint.GLOW_HALO);
			}
			else blit(graphics,x+9-16,y-15,153,190,38,38,PWRGuiPipelines.Tint.GLOW_FULL);
		}
	}

	@Override
	public void extractContents(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick) {
		// Refreshed first so this frame draws the current tanks and positions.
		refreshView();
		super.extractContents(graphics,mouseX,mouseY,partialTick);
		graphics.pose().pushMatrix();
		graphics.pose().translate(leftPos,topPos);
		lamps(graphics,true);
		graphics.pose().popMatrix();
		// Drawn at 4,26, the same spot the scaled-viewport tooltip tests.
		if (viewportScale < 1) graphics.text(this.font,Component.translatable("cytavo.pwr.viewport.percent",Math.round(viewportScale*100)),4,26,0xFFFFFFFF,false);
	}

	/**
	 * Everything here uses panel-relative coordinates.
	 */
	@Override
	protected void extractLabels(GuiGraphicsExtractor graphics,int mouseX,int mouseY) {
		int offset = projection.containerOffset();
		PWRMenuView view = this.menu.view();
		blit(graphics,0,offset,0,0,244,118,PWRGuiPipelines.Tint.FULL);
		int x = 225;
		int y = offset+7;
		// Example: master 0.25 gives floor(0.75 * 88) = 66 pixels, taken from v 235 - 66 = 169.
		int pixels = (int)Math.floor((1-view.master())*88);
		blit(graphics,x+8,y+18,42,235-pixels,8,pixels,PWRGuiPipelines.Tint.FULL);
		label(graphics,Component.translatable("cytavo.pwr.master_control"),x,y,0xFFFFFFFF);
		if (view.master() > 0) blit(graphics,x+9,y,192,190,6,8,PWRGuiPipelines.Tint.FULL);
		for (int index = firstGroup; index < groupEnd(); index++) {
			PWRControls.Group group = view.groups().get(index);
			x = 244+19*(index-firstGroup);
			boolean last = index == groupEnd()-1;
			// The last column uses a 22-wide piece at u 19 that closes the right edge.
			blit(graphics,x,y,last ? 19 : 0,120,last ? 22 : 19,111,PWRGuiPipelines.Tint.FULL);
			label(graphics,Component.literal(group.name()),x,y,0xFF404040);
			boolean hover = inside(mouseX,mouseY,leftPos+x+6,topPos+y+17,12,92);
			PWRGuiPipelines.Tint tint = group.equal() ?
				hover ? PWRGuiPipelines.Tint.HOVER : PWRGuiPipelines.Tint.FULL :
				hover ? PWRGuiPipelines.Tint.HOVER_UNEQUAL : PWRGuiPipelines.Tint.UNEQUAL;
			pixels = (int)Math.floor((1-group.position())*88);
			blit(graphics,x+8,y+18,42,235-pixels,8,pixels,tint);
			// Demand is drawn on the same track as the position with its own tint.
			pixels = (int)Math.floor((1-group.demand())*88);
			blit(graphics,x+8,y+18,42,235-pixels,8,pixels,hover ? PWRGuiPipelines.Tint.HOVER_DEMAND : PWRGuiPipelines.Tint.DEMAND);
			if (group.position() > 0) blit(graphics,x+9,y,192,190,6,8,PWRGuiPipelines.Tint.FULL);
		}
		lamps(graphics,false);
		board(graphics);
		if (tanks.length == 8) {
			drawFluidBar(graphics,5,offset+61,16,52,tanks[0]);
			drawFluidBar(graphics,23,offset+61,16,52,tanks[1]);
			drawFluidBar(graphics,23,offset+32,16,26,tanks[2]);
			// Shown 5 of every 8 ticks while tank 2 holds fluid.
			if (tanks[2].getFill() > 0 && Math.floorMod(GameTime.ticks(),8) >= 3) blit(graphics,18,offset,42,120,26,26,PWRGuiPipelines.Tint.FULL);
			// Tank 3's capacity switches on the side panel with the compression selector and tanks
			// 3 and 4.
			if (tanks[3].getMaxFill() > 0) {
				blit(graphics,-27,offset-9,69,120,38,127,PWRGuiPipelines.Tint.FULL);
				// Each compression level picks a 14-pixel column of the selector sprite.
				blit(graphics,-22,offset-4,14*view.compression(),238,14,18,PWRGuiPipelines.Tint.FULL);
				drawFluidBar(graphics,-22,offset+25,16,52,tanks[3]);
				drawFluidBar(graphics,-5,offset-3,10,16,tanks[4]);
			}
		}
		graphics.text(this.font,this.playerInventoryTitle,53,offset+24,0xFF404040,false);
		if (view.spent())
			graphics.text(this.font,Component.translatable("cytavo.pwr.failure.spent"),0,offset+157,0xFFFF5555,false);
		if (!view.formed()) {
			MutableComponent status = Component.translatable("cytavo.pwr.status."+view.status().name().toLowerCase(Locale.ROOT));
			graphics.text(this.font,status,0,offset+121,0xFFFFAA00,false);
			graphics.text(this.font,Component.translatable("cytavo.pwr.recovery.page",view.page()+1,view.pages()),-125,offset-43,0xFFFFFFFF,false);
			graphics.text(this.font,Component.translatable("cytavo.pwr.recovery.instructions"),0,offset+133,0xFFFFFFFF,false);
			if (view.residues() > 0) graphics.text(this.font,Component.translatable("cytavo.pwr.recovery.residues",view.residues()),0,offset+145,0xFFFFFFFF,false);
		}
	}

	/**
	 * Draws the board at the remote-slot scale: edge pieces first, then one 18x18 tile per cell
	 * chosen by block type.
	 */
	private void board(GuiGraphicsExtractor graphics) {
		PWRMenuView view = this.menu.view();
		graphics.pose().pushMatrix();
		graphics.pose().translate(-leftPos,-topPos);
		graphics.pose().scale((float)projection.scale(),(float)projection.scale());
		int originX = projection.rawSlotX(view.layout().minX());
		int originY = projection.rawSlotY(view.layout().minZ());
		for (int at = 0; at < edges.length; at += 6) blit(graphics,originX+edges[at],originY+edges[at+1],edges[at+2],edges[at+3],edges[at+4],edges[at+5],
			PWRGuiPipelines.Tint.FULL);
		for (PWRMenuView.Cell cell : view.cells()) {
			int x = projection.rawSlotX(cell.x());
			int y = projection.rawSlotY(cell.z());
			BlockState state = Block.stateById(cell.state());
			if (state.getBlock() instanceof PWRFuelBlock) blit(graphics,x,y,191,120,18,18,PWRGuiPipelines.Tint.FULL);
			else if (state.getBlock() instanceof PWRControlBlock) {
				blit(graphics,x,y,172,120,18,18,PWRGuiPipelines.Tint.FULL);
				// Example: control 0.5 gives level 2; control 1.0 gives 5, capped to 4.
				int level = (int)Math.min(Math.floor(cell.control()*5),4.0);
				blit(graphics,x+5,y+5,153+level*8,181,8,8,PWRGuiPipelines.Tint.FULL);
			}
			else if (state.getRenderShape() == RenderShape.INVISIBLE) blit(graphics,x,y,172,120,18,18,PWRGuiPipelines.Tint.FULL);
			else {
				blit(graphics,x,y,210,120,18,18,PWRGuiPipelines.Tint.FULL);
				TextureAtlasSprite sprite = PWRWreckSkins.get(state).material(Direction.UP).sprite();
				// Padded sprites scale the sample range so the same fraction of the real image is
				// used.
				float us = (Object)sprite.contents() instanceof PaddedSpriteContents padded ? padded.uScale() : 1;
				float vs = (Object)sprite.contents() instanceof PaddedSpriteContents padded ? padded.vScale() : 1;
				// Samples the middle of the top texture, 3/16 to 13/16, into the tile's inner
				// 12x12 square.
				graphics.blit(sprite.atlasLocation(),x+3,y+3,x+15,y+15,sprite.getU(0.1875F*us),sprite.getU(0.8125F*us),sprite.getV(0.1875F*vs),sprite.getV(0.8125F*vs));
			}
		}
		graphics.pose().popMatrix();
	}

	/**
	 * Fluid name, fill over capacity (alternative units when SludgeUnits is enabled), and pressure
	 * in red when it is nonzero.
	 */
	private List<Component> tankInfo(FluidTankNTM tank) {
		ArrayList<Component> lines = new ArrayList<>();
		lines.add(NTMFluidProperties.getDisplayName(tank.getTankType()));
		lines.add(SludgeUnits.enabled() ?
			Component.translatable("gui.cytavo.units.house",SludgeUnits.millibucketsToHouses(tank.getFill()),SludgeUnits.millibucketsToHouses(tank.getMaxFill())) :
			Component.translatable("cytavo.gui.fluid_amount",tank.getFill(),tank.getMaxFill()));
		if (tank.getPressure() != 0) lines.add(Component.translatable("desc.gui.infoContainer.pressure",tank.getPressure()).withStyle(ChatFormatting.RED));
		return lines;
	}

	@Override
	protected void extractTooltip(GuiGraphicsExtractor graphics,int mouseX,int mouseY) {
		super.extractTooltip(graphics,mouseX,mouseY);
		// Mouse coordinates here are already logical.
		Integer selected = slider(mouseX,mouseY);
		if (viewportScale < 1 && inside(mouseX,mouseY,4,24,30,12))
			graphics.setComponentTooltipForNextFrame(this.font,List.of(Component.translatable("cytavo.pwr.viewport.scaled",Math.round(viewportScale*100))),mouseX,mouseY);
		if (selected != null) {
			double position = selected < 0 ? this.menu.view().master() : this.menu.view().groups().get(selected).position();
			graphics.setComponentTooltipForNextFrame(this.font,List.of(Component.translatable("desc.cytavo._repeated.reactors.controlrods",
				String.format(Locale.ROOT,"%.0f",position*100))),mouseX,mouseY);
		}
		int offset = projection.containerOffset();
		// Rows match drawFluidBar for tanks 0 to 4: x, y below containerOffset, width, height.
		int[][] gauges = { {5,61,16,52},{23,61,16,52},{23,32,16,26},{-22,25,16,52},{-5,-3,10,16} };
		for (int index = 0; index < gauges.length && index < tanks.length; index++) {
			int[] bounds = gauges[index];
			// Gauges 3 and 4 are passed to fuzzy$tank only when tank 3 has capacity.
			if (index < 3 || tanks[3].getMaxFill() > 0)
				fuzzy$tank(bounds[0],offset+bounds[1],bounds[2],bounds[3],tanks[index].getFluid());
			if (inside(mouseX,mouseY,leftPos+bounds[0],topPos+offset+bounds[1],bounds[2],bounds[3]))
				graphics.setComponentTooltipForNextFrame(this.font,tankInfo(tanks[index]),mouseX,mouseY);
		}
		if (tanks.length > 3 && tanks[3].getMaxFill() > 0 && inside(mouseX,mouseY,leftPos-22,topPos+offset-4,14,18))
			graphics.setComponentTooltipForNextFrame(this.font,List.of(Component.translatable("desc.cytavo._repeated.reactors.compression",
				(int)Math.pow(10,this.menu.view().compression()))),mouseX,mouseY);
		// Same grid as the drain buttons; fuzzy$tank gets panel-relative coordinates, so leftPos
		// and topPos are subtracted.
		if (!this.menu.view().formed() && recoveryExpanded) for (int index = 0; index < tanks.length; index++) {
			fuzzy$tank(recoveryX-leftPos+(index%2)*45,recoveryY-topPos+(index/2)*20,43,18,tanks[index].getFluid());
			if (inside(mouseX,mouseY,recoveryX+(index%2)*45,recoveryY+(index/2)*20,43,18)) {
				ArrayList<Component> info = new ArrayList<>(tankInfo(tanks[index]));
				info.add(recoveryInfo());
				graphics.setComponentTooltipForNextFrame(this.font,info,mouseX,mouseY);
			}
		}
	}
}
